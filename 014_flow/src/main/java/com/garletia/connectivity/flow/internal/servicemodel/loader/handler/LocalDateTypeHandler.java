/*
 * Maps DataWeave LocalDate types to a primitive component named Date under the service component.
 * The given name and outer are ignored, and the component is left for the caller to register.
 */
package com.garletia.connectivity.flow.internal.servicemodel.loader.handler;

import com.garletia.connectivity.flow.internal.servicemodel.model.Component;
import com.garletia.connectivity.flow.internal.servicemodel.model.PrimitiveTypeComponent;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.LocalDateType;

class LocalDateTypeHandler extends TypeHandler {

  LocalDateTypeHandler(ComponentRegistry componentRegistry) {
    super(componentRegistry);
  }

  @Override
  public boolean handles(DWType type) {
    return type instanceof LocalDateType;
  }

  @Override
  public String getTypeName() {
    return "Date";
  }

  @Override
  public Component make(DWType type, String typeName, Component outer, TypeFactory typeFactory) {
    // Each call builds a new instance, and the registry's key rules decide whether repeats share
    // one entry.
    return PrimitiveTypeComponent.builder().name(getTypeName())
        .outer(componentRegistry.getServiceComponent().getId()).build();
  }
}
