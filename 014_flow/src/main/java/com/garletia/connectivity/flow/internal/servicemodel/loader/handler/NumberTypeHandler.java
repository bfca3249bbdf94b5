/*
 * Maps DataWeave Number types to a primitive component under the service component. Its name comes
 * from the type's format metadata, translated through a fixed table.
 */
package com.garletia.connectivity.flow.internal.servicemodel.loader.handler;

import com.garletia.connectivity.flow.internal.servicemodel.model.Component;
import com.garletia.connectivity.flow.internal.servicemodel.model.PrimitiveTypeComponent;
import com.garletia.connectivity.linkweave.api.metadata.MetadataUtils;

import java.util.Map;
import java.util.Optional;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.NumberType;

class NumberTypeHandler extends TypeHandler {

  /**
   * Format to component name: int64 and integer both give Long, int32 gives Integer, float gives
   * Float, and double gives Double.
   */
  private static final Map<String, String> PRECISION_MAPPING = Map.of("int64", "Long", "integer",
      "Long", "int32", "Integer", "float", "Float", "double", "Double");

  NumberTypeHandler(ComponentRegistry componentRegistry) {
    super(componentRegistry);
  }

  @Override
  public boolean handles(DWType type) {
    return type instanceof NumberType;
  }

  @Override
  public String getTypeName() {
    return "Number";
  }

  @Override
  public Component make(DWType type, String typeName, Component outer, TypeFactory typeFactory) {
    assert type instanceof NumberType;

    Optional<String> formatAnnotation = MetadataUtils.getFormat(type);

    // With no format the name is Double. An unknown format, such as int16, maps to null, which
    // Optional.map turns into empty, so it also falls back to Double.
    return PrimitiveTypeComponent.builder()
        .name(formatAnnotation.map(PRECISION_MAPPING::get).orElse(PRECISION_MAPPING.get("double")))
        .outer(componentRegistry.getServiceComponent().getId()).build();
  }
}
