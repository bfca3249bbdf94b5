/*
 * Base for handlers that can also build a type with an executable component model;
 * DefaultTypeFactory.makeWithProvider dispatches only to these. They also stay reachable through
 * the plain make path.
 */
package com.garletia.connectivity.flow.internal.servicemodel.loader.handler;

import com.garletia.connectivity.flow.internal.servicemodel.model.Component;
import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel;

import org.mule.weave.v2.api.tooling.ts.DWType;

abstract class ProviderCapableTypeHandler extends TypeHandler {

  ProviderCapableTypeHandler(ComponentRegistry componentRegistry) {
    super(componentRegistry);
  }

  public abstract Component makeWithProvider(
      ExecutableComponentModel<?> componentModel,
      DWType type,
      String typeName,
      Component outer,
      TypeFactory typeFactory);
}
