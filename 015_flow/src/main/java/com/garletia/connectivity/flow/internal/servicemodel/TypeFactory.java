/*
 * Contract for turning DataWeave types into Component trees under a parent, optionally named and
 * optionally backed by a component model for provider lookups. It also exposes the shared
 * ComponentRegistry and PathTracker, the registry being what Patch reads for service names and
 * component paths.
 */
package com.garletia.connectivity.flow.internal.servicemodel;

import com.garletia.connectivity.flow.api.servicemodel.Component;
import com.garletia.connectivity.flow.internal.servicemodel.handler.ProviderCapableTypeHandler;
import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel;

import java.util.List;

import org.mule.weave.v2.api.tooling.ts.DWType;

public interface TypeFactory {
  Component make(DWType type, String name, Component parent);

  Component make(DWType type, Component parent);

  Component makeWithProvider(ExecutableComponentModel<?> componentModel, DWType type, String name, Component parent);

  Component makeWithProvider(ExecutableComponentModel<?> componentModel, DWType type, Component parent);

  List<ProviderCapableTypeHandler> getProviderCapableTypeHandlers();

  ComponentRegistry getComponentRegistry();

  PathTracker getPathTracker();
}
