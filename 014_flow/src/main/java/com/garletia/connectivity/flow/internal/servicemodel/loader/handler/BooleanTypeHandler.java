/*
 * Maps DataWeave Boolean types to a primitive component named Boolean, owned by the service
 * component. The given name and outer are ignored, and the result is returned unregistered for the
 * caller to register.
 */
package com.garletia.connectivity.flow.internal.servicemodel.loader.handler;

import com.garletia.connectivity.flow.internal.servicemodel.model.Component;
import com.garletia.connectivity.flow.internal.servicemodel.model.PrimitiveTypeComponent;

import org.mule.weave.v2.api.tooling.ts.BooleanType;
import org.mule.weave.v2.api.tooling.ts.DWType;

class BooleanTypeHandler extends TypeHandler {

  BooleanTypeHandler(ComponentRegistry componentRegistry) {
    super(componentRegistry);
  }

  @Override
  public boolean handles(DWType type) {
    return type instanceof BooleanType;
  }

  @Override
  public String getTypeName() {
    return "Boolean";
  }

  @Override
  public Component make(DWType type, String typeName, Component outer, TypeFactory typeFactory) {
    // The assert runs only with assertions enabled. It is handles that keeps other types away when
    // the factory picks a handler.
    assert type instanceof BooleanType;
    return PrimitiveTypeComponent.builder().name(getTypeName())
        .outer(componentRegistry.getServiceComponent().getId()).build();
  }
}
