/*
 * Converts DataWeave type metadata into nested plain maps keyed by annotation name. The static
 * toMap creates a fresh mapper and identity map. populateMap then walks the entries, and
 * transformObject recursively turns literals into their values, arrays into lists and objects into
 * maps. Each annotation ends up as a map: object results are used as they are, and anything else
 * is wrapped under the annotation's own name.
 */
package com.garletia.connectivity.flow.internal.servicemodel.loader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.mule.weave.v2.api.tooling.ts.DWMetadata;
import org.mule.weave.v2.api.tooling.ts.DWMetadataValue;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairMetadataValue;
import org.mule.weave.v2.api.tooling.ts.LiteralMetadataValue;
import org.mule.weave.v2.api.tooling.ts.ObjectMetadataValue;
import org.mule.weave.v2.api.tooling.ts.ArrayMetadataValue;

public class MetadataAnnotationMapper {

  /**
   * Never returns null: null or empty metadata yields an empty map.
   */
  public static Map<String, Map<String, Object>> toMap(DWMetadata[] metadata) {
    MetadataAnnotationMapper mapper = new MetadataAnnotationMapper();
    return mapper.toMap(metadata, null);
  }

  private Map<String, Map<String, Object>> toMap(DWMetadata[] metadata, IdentityHashMap identityHashMap) {

    Map<String, Map<String, Object>> resultMap = new HashMap<>();
    IdentityHashMap identity = identityHashMap != null ? identityHashMap : new IdentityHashMap();

    if (metadata != null && metadata.length > 0) {
      resultMap = populateMap(metadata, new HashMap(), identity);
    }

    return resultMap;
  }

  /**
   * Fills annotations and returns it, or returns null when metadata is null or empty. Names are
   * tracked by reference identity in identityHashMap. An equal but distinct String is therefore
   * processed again, and its result replaces the earlier map.
   */
  public Map<String, Map<String, Object>> populateMap(DWMetadata[] metadata,
                                                      Map<String, Map<String, Object>> annotations,
                                                      IdentityHashMap identityHashMap) {

    if (metadata == null || metadata.length == 0) {
      return null;
    }
    for (DWMetadata meta : metadata) {
      String metaName = meta.getName();
      if (meta.getValue() != null) {

        DWMetadataValue metadataValue = meta.getValue();

        // A name instance seen before is skipped, and the remaining entries are still processed.
        if (identityHashMap.containsKey(metaName)) {
          continue;
        }

        // Placeholder that stays empty when the value transforms to null.
        annotations.put(metaName, new HashMap<>());

        Object transformedValue = transformObject(metadataValue, identityHashMap);
        if (transformedValue != null) {
          if (transformedValue instanceof Map) {
            annotations.put(metaName, (Map<String, Object>) transformedValue);
          } else {
            // Example: a literal "label" annotation with value "Name" becomes {"label": {"label":
            // "Name"}}. An array result is wrapped the same way around its list.
            Map<String, Object> wrapperMap = new HashMap<>();
            wrapperMap.put(metaName, transformedValue);
            annotations.put(metaName, wrapperMap);
          }
        }

      }
      // Recorded outside the null-value check, so names of entries with no value are also marked
      // as seen.
      identityHashMap.put(metaName, annotations);
    }
    return annotations;
  }


  /**
   * A value that is not a literal, array or object yields null, which callers treat as absent.
   */
  public Object transformObject(DWMetadataValue metadataValue, IdentityHashMap identityHashMap) {

    if (metadataValue == null) {
      return null;
    }

    if (metadataValue instanceof LiteralMetadataValue literalMetadataValue) {
      return transformLiteralMetadata(literalMetadataValue, identityHashMap);
    }
    else if(metadataValue instanceof ArrayMetadataValue arrayMetadataValue) {
      return transformArrayMetadata(arrayMetadataValue, identityHashMap);
    }
    else if(metadataValue instanceof ObjectMetadataValue objectMetadataValue) {
      return transformObjectMetadata(objectMetadataValue, identityHashMap);
    }
    return null;
  }

  public Object transformLiteralMetadata(LiteralMetadataValue metadataValue, IdentityHashMap identityHashMap) {
    if (metadataValue == null) {
      return null;
    }
    return metadataValue.getValue();
  }

  /**
   * Null elements and elements that transform to null are dropped, so the list can be shorter than
   * the array.
   */
  public List<Object> transformArrayMetadata(ArrayMetadataValue metadataValue, IdentityHashMap identityHashMap) {
    if (metadataValue == null) {
      return new ArrayList<>();
    }
    DWMetadataValue[] elements = metadataValue.getElements();
    if (elements == null || elements.length == 0) {
      return new ArrayList<>();
    }

    List<Object> transformedElements = new ArrayList<>();
    for (DWMetadataValue element : elements) {
      Object transformedElement = transformObject(element, identityHashMap);
      if (transformedElement != null) {
        transformedElements.add(transformedElement);
      }
    }
    return transformedElements;
  }

  public Map<String, Object> transformObjectMetadata(ObjectMetadataValue metadataValue, IdentityHashMap identityHashMap) {
    if (metadataValue == null) {
      return new HashMap<>();
    }

    if (metadataValue.getProperties() == null) {
      return new HashMap<>();
    }

    KeyValuePairMetadataValue[] properties = metadataValue.getProperties();

    return transformPropertiesMetadata(properties, identityHashMap);
  }

  /**
   * Skips null properties, null keys or values, and values that transform to null. When a key
   * repeats, the later property wins.
   */
  public Map<String, Object> transformPropertiesMetadata(KeyValuePairMetadataValue[] properties, IdentityHashMap identityHashMap) {

    if (properties == null) {
      return new HashMap<>();
    }

    Map<String, Object> transformedProperties = new HashMap<>();

    for (KeyValuePairMetadataValue property : properties) {

      if (property == null) {
        continue;
      }

      String key = property.getKey();
      DWMetadataValue value = property.getValue();

      if (key == null || value == null) {
        continue;
      }

      Object transformedValue = transformObject(value, identityHashMap);
      if (transformedValue != null) {
        transformedProperties.put(key, transformedValue);
      }
    }
    return transformedProperties;

  }
}
