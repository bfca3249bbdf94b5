/*
 * Builds the component for a DataWeave string type. A "date" or "date-time" format annotation,
 * compared without case, hands the type to a new LocalDateTypeHandler or DateTimeTypeHandler. Any
 * other format, or no format, yields a primitive component named "String".
 */
package com.garletia.connectivity.flow.internal.servicemodel.handler;

import com.garletia.connectivity.flow.api.servicemodel.Component;
import com.garletia.connectivity.flow.api.servicemodel.PrimitiveTypeComponent;
import com.garletia.connectivity.flow.internal.servicemodel.ComponentRegistry;
import com.garletia.connectivity.flow.internal.servicemodel.TypeFactory;
import com.garletia.connectivity.linkweave.api.metadata.MetadataUtils;

import java.util.Optional;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.StringType;

public class StringTypeHandler extends TypeHandler {

  public StringTypeHandler(ComponentRegistry componentRegistry) {
    super(componentRegistry);
  }

  @Override
  public boolean handles(DWType dwType) {
    return dwType instanceof StringType;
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
      if ("date".equalsIgnoreCase(format)) {
        return new LocalDateTypeHandler(this.componentRegistry).make(dwType, typeName, outer, typeFactory);
      }
      if ("date-time".equalsIgnoreCase(format)) {
        return new DateTimeTypeHandler(this.componentRegistry).make(dwType, typeName, outer, typeFactory);
      }
    }

    // The primitive is placed under the service component's id whatever outer is passed, and its
    // name is always "String" rather than typeName.
    return PrimitiveTypeComponent.builder()
        .name(this.getTypeName())
        .outer(this.componentRegistry.getServiceComponent().getId())
        .build();
  }
}
