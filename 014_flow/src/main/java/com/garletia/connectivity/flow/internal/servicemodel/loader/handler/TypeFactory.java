/*
 * Callback that handlers use to build nested types. Each make overload optionally takes a type
 * name, and the makeWithProvider variants also carry the executable component model for
 * provider-capable handlers. It also exposes the provider-capable handler list, component registry
 * and path tracker.
 */
package com.garletia.connectivity.flow.internal.servicemodel.loader.handler;

import com.garletia.connectivity.flow.internal.servicemodel.loader.PathTracker;
import com.garletia.connectivity.flow.internal.servicemodel.model.Component;
import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel;

import java.util.List;

import org.mule.weave.v2.api.tooling.ts.DWType;

public interface TypeFactory {

  Component make(DWType dwType, String typeName, Component outer);
  Component make(DWType dwType, Component outer);

  Component makeWithProvider(ExecutableComponentModel<?> componentModel,
                             DWType dwType, String typeName, Component outer);

  Component makeWithProvider(ExecutableComponentModel<?> componentModel,
                             DWType dwType, Component outer);

  List<ProviderCapableTypeHandler> getProviderCapableTypeHandlers();

  ComponentRegistry getComponentRegistry();

  PathTracker getPathTracker();

}
