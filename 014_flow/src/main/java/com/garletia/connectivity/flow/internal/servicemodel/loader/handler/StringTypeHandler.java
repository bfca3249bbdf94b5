/*
 * Builds the component for DataWeave string types. A string whose format annotation is date or
 * date-time goes to a freshly created date handler; every other string maps to a primitive named
 * String.
 */
package com.garletia.connectivity.flow.internal.servicemodel.loader.handler;

import com.garletia.connectivity.flow.internal.servicemodel.model.Component;
import com.garletia.connectivity.flow.internal.servicemodel.model.PrimitiveTypeComponent;
import com.garletia.connectivity.linkweave.api.metadata.MetadataUtils;

import java.util.Optional;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.StringType;

class StringTypeHandler extends TypeHandler {

  StringTypeHandler(ComponentRegistry componentRegistry) {
    super(componentRegistry);
  }

  @Override
  public boolean handles(DWType type) {
    return type instanceof StringType;
  }

  @Override
  public String getTypeName() {
    return "String";
  }

  @Override
  public Component make(DWType dwType, String typeName, Component outer, TypeFactory typeFactory) {
    assert dwType instanceof StringType;
    Optional<String> formatAnnotation = MetadataUtils.getFormat(dwType);
    if (formatAnnotation.isPresent()) {
      String format = formatAnnotation.get();
      // Format names match case-insensitively, and any other format, or none, falls through to the
      // primitive.
      if ("date".equalsIgnoreCase(format)) {
        return new LocalDateTypeHandler(componentRegistry).make(dwType, typeName, outer, typeFactory);
      }
      if ("date-time".equalsIgnoreCase(format)) {
        return new DateTimeTypeHandler(componentRegistry).make(dwType, typeName, outer, typeFactory);
      }
    }
    // The typeName and outer arguments are not used here: the primitive's outer is always the
    // service component's id.
    return PrimitiveTypeComponent.builder().name(getTypeName())
        .outer(componentRegistry.getServiceComponent().getId()).build();
  }
}
