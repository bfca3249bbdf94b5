/*
 * Keeps the annotation map for one field, built by MetadataAnnotationMapper from the type metadata
 * of the field's value. It starts as an empty map and changes only when setAnnotations gets a
 * field whose value is non-null.
 */
package com.garletia.connectivity.flow.internal.servicemodel;

import java.util.HashMap;
import java.util.Map;

import org.mule.weave.v2.api.tooling.ts.DWMetadata;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;

public class ParameterAnnotationUtil {
  private Map<String, Map<String, Object>> annotations;

  public ParameterAnnotationUtil() {
    this.annotations = new HashMap<>();
  }

  public void setAnnotations(KeyValuePairType fieldType) {
    if (isValidFieldType(fieldType)) {
      // Replaces the current map even with null, which happens when the value type carries no
      // metadata.
      this.annotations = createAnnotationsMap(fieldType);
    } 
  }

  public Map<String, Map<String, Object>> getAnnotations() {
    return (annotations == null) ? null : annotations;
  }

  public Map<String, Map<String, Object>> createAnnotationsMap(KeyValuePairType fieldType) {
    DWMetadata[] metadata = fieldType.getValue().getTypeMetadata();
    if (metadata != null) {
      return MetadataAnnotationMapper.toMap(metadata);
    }
    return null;
  }

  private boolean isValidFieldType(KeyValuePairType fieldType) {
    return fieldType != null && fieldType.getValue() != null;
  }
}
