package com.garletia.connectivity.flow.internal.servicemodel;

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

/**
 * Maps metadata annotations to a json structure
 */
public class MetadataAnnotationMapper {

  /**
   * Converts DWMetadata array to a json map structure
   * @param metadata array of metadata annotations
   * @return json structure
   */
  public static Map<String, Map<String, Object>> toMap(DWMetadata[] metadata) {
    // Each call builds a new mapper and a new tracking map, so nothing carries over between calls.
    // A null or empty array gives an empty map, not null.
    MetadataAnnotationMapper mapper = new MetadataAnnotationMapper();
    return mapper.toMap(metadata, null);
  }

  /**
   * Converts DWMetadata array to a json map structure
   * @param metadata array of metadata annotations
   * @param identityHashMap a map used to keep track of elements that might be repeated and stop infinite recursion
   * @return json structure
   */
  private Map<String, Map<String, Object>> toMap(DWMetadata[] metadata, IdentityHashMap identityHashMap) {
    Map<String, Map<String, Object>> resultMap = new HashMap<>();
    // Reuses a tracking map passed in so nested calls share it. Otherwise a new one is made for
    // this pass.
    IdentityHashMap identity = (identityHashMap != null) ? identityHashMap : new IdentityHashMap();
    if (metadata != null && metadata.length > 0) {
      // Results go into a new map rather than the one created above. That one is only returned
      // when there is no metadata.
      resultMap = populateMap(metadata, new HashMap<>(), identity);
    }
    return resultMap;
  }

  /**
   * Iterate over the metadata annotations and populates a map object which contains the mapped metadata
   * @param metadata array of metadata annotations
   * @param annotations map object which contains the mapped metadata
   * @param identityHashMap a map used to keep track of elements that might be repeated and stop infinite recursion
   * @return json structure
   */
  public Map<String, Map<String, Object>> populateMap(DWMetadata[] metadata, Map<String, Map<String, Object>> annotations, IdentityHashMap identityHashMap) {
    // Returns null, not an empty map. toMap never reaches this, because it checks for null and
    // empty first.
    if (metadata == null || metadata.length == 0) {
      return null;
    }
    for (DWMetadata meta : metadata) {
      String metaName = meta.getName();

      if (meta.getValue() != null) {
        DWMetadataValue metadataValue = meta.getValue();

        if (identityHashMap.containsKey(metaName)) {
          continue;
        }
        // Stores an empty map first, so a name whose value transforms to null still appears, as
        // {name: {}}.
        annotations.put(metaName, new HashMap<>());

        Object transformedValue = transformObject(metadataValue, identityHashMap);
        if (transformedValue != null) {
          // Object values are stored as they are. Literals and lists are wrapped under their own
          // name, so every entry is a map. For example, annotation "label" with literal "Id"
          // becomes {"label": {"label": "Id"}}.
          if (transformedValue instanceof Map) {
            Map<String, Object> valueMap = (Map<String, Object>) transformedValue;
            annotations.put(metaName, valueMap);
          } else {
            Map<String, Object> wrapperMap = new HashMap<>();
            wrapperMap.put(metaName, transformedValue);
            annotations.put(metaName, wrapperMap);
          }
        }
      }
      identityHashMap.put(metaName, annotations);
    }

    return annotations;
  }

  /**
   * Transform a DWMetadataValue object into a json object structure
   * @param metadataValue metadata annotation instance
   * @param identityHashMap a map used to keep track of elements that might be repeated and stop infinite recursion
   * @return json structure
   */
  public Object transformObject(DWMetadataValue metadataValue, IdentityHashMap identityHashMap) {
    // Subtypes other than literal, array and object give null, which every caller drops.
    if (metadataValue == null) {
      return null;
    } else if (metadataValue instanceof LiteralMetadataValue) {
      LiteralMetadataValue literalMetadataValue = (LiteralMetadataValue) metadataValue;
      return transformLiteralMetadata(literalMetadataValue, identityHashMap);
    } else if (metadataValue instanceof ArrayMetadataValue) {
      ArrayMetadataValue arrayMetadataValue = (ArrayMetadataValue) metadataValue;
      return transformArrayMetadata(arrayMetadataValue, identityHashMap);
    } else if (metadataValue instanceof ObjectMetadataValue) {
      ObjectMetadataValue objectMetadataValue = (ObjectMetadataValue) metadataValue;
      return transformObjectMetadata(objectMetadataValue, identityHashMap);
    }
    return null;
  }

  /**
   * Transform a LiteralMetadataValue object into a json object structure
   * @param metadataValue metadata annotation instance
   * @param identityHashMap a map used to keep track of elements that might be repeated and stop infinite recursion
   * @return json structure
   */
  public Object transformLiteralMetadata(LiteralMetadataValue metadataValue, IdentityHashMap identityHashMap) {
    if (metadataValue == null) {
      return null;
    }
    return metadataValue.getValue();
  }

  /**
   * Transform a ArrayMetadataValue object into a json object structure
   * @param metadataValue metadata annotation instance
   * @param identityHashMap a map used to keep track of elements that might be repeated and stop infinite recursion
   * @return json structure
   */
  public List<Object> transformArrayMetadata(ArrayMetadataValue metadataValue, IdentityHashMap identityHashMap) {
    // Never returns null. A missing or empty array gives an empty list.
    if (metadataValue == null) {
      return new ArrayList<>();
    }

    DWMetadataValue[] elements = metadataValue.getElements();
    if (elements == null || elements.length == 0) {
      return new ArrayList<>();
    }

    List<Object> transformedElements = new ArrayList<>();

    for (DWMetadataValue element : elements) {
      // Elements that transform to null are skipped, so the result can be shorter than the source
      // array.
      Object transformedElement = transformObject(element, identityHashMap);
      if (transformedElement != null) {
        transformedElements.add(transformedElement);
      }
    }

    return transformedElements;
  }

  /**
   * Transform a ObjectMetadataValue object into a json object structure
   * @param metadataValue metadata annotation instance
   * @param identityHashMap a map used to keep track of elements that might be repeated and stop infinite recursion
   * @return json structure
   */
  public Map<String, Object> transformObjectMetadata(ObjectMetadataValue metadataValue, IdentityHashMap identityHashMap) {
    // Never returns null. A missing value or missing properties give an empty map.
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
   * Transform the properties of a DWMetadataValue object into a json object structure
   * @param properties array of key value metadata annotations
   * @param identityHashMap a map used to keep track of elements that might be repeated and stop infinite recursion
   * @return json structure
   */
  public Map<String, Object> transformPropertiesMetadata(KeyValuePairMetadataValue[] properties, IdentityHashMap identityHashMap) {
    if (properties == null) {
      return new HashMap<>();
    }

    Map<String, Object> transformedProperties = new HashMap<>();

    // Null entries, null keys and null values are skipped, and so are values that transform to
    // null. If a key repeats, the last one wins.
    for (KeyValuePairMetadataValue property : properties) {
      if (property == null) {
        continue;
      }

      String key = property.getKey();
      DWMetadataValue value = property.getValue();

      if (key == null || value == null) {
        continue;
      } else {
        Object transformedValue = transformObject(value, identityHashMap);
        if (transformedValue != null) {
          transformedProperties.put(key, transformedValue);
        }
      }
    }

    return transformedProperties;
  }
}
