/*
 * Holds the annotation map for one field type, built from its type metadata through
 * MetadataAnnotationMapper.
 */
package com.garletia.connectivity.flow.internal.servicemodel.loader;

import java.util.HashMap;
import java.util.Map;

import org.mule.weave.v2.api.tooling.ts.DWMetadata;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;

public class ParameterAnnotationUtil {

  /**
   * Starts empty, so callers get an empty map if setAnnotations is never called or gets a null
   * field type or value.
   */
  private Map<String, Map<String, Object>> annotations= new HashMap<>();

  public void setAnnotations(KeyValuePairType fieldType) {
    if (isValidFieldType(fieldType)) {
      annotations = createAnnotationsMap(fieldType);
    }
  }

  public Map<String, Map<String, Object>> getAnnotations() {
    if (annotations == null) {
      return null;
    }
    return annotations;
  }

  /**
   * Returns null when the type has no metadata, and getAnnotations then returns null too.
   */
  public Map<String, Map<String, Object>> createAnnotationsMap(KeyValuePairType fieldType) {
      DWMetadata[] metadata = fieldType.getValue().getTypeMetadata();

      if (metadata != null) {
        return MetadataAnnotationMapper.toMap(metadata);
      }
      return null;
  }

  private boolean isValidFieldType(KeyValuePairType fieldType) {
    return fieldType!= null && fieldType.getValue()!= null;
  }

}
