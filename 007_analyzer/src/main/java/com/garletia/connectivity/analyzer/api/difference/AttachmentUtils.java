package com.garletia.connectivity.analyzer.api.difference;

import com.garletia.connectivity.analyzer.api.element.Element;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the attachments of a difference: the entries of the element that represents it, plus extra
 * key-value pairs.
 */
public final class AttachmentUtils {

  private AttachmentUtils() {}

  /**
   * The old element represents the difference when it is present, else the new one. The extra
   * values are read as alternating key, value.
   */
  public static Map<String, String> attachmentsFor(Element<?> oldElement, Element<?> newElement, String... keyValues) {
    Element<?> representative = oldElement != null ? oldElement : newElement;
    if (representative == null) {
      throw new IllegalArgumentException("At least one of the oldElement and newElement must not be null");
    }
    Map<String, String> attachments = new LinkedHashMap<>(representative.getAttachments());
    attachments.putAll(keyValues(keyValues));
    return attachments;
  }

  /**
   * Reads the values as alternating key, value, in order.
   */
  public static Map<String, String> keyValues(String... keyValues) {
    if (keyValues.length % 2 != 0) {
      throw new IllegalArgumentException("Uneven key-value pairs.");
    }
    Map<String, String> result = new LinkedHashMap<>();
    for (int i = 0; i < keyValues.length; i += 2) {
      if (keyValues[i] == null) {
        throw new NullPointerException("Null keys not supported in attachments.");
      }
      result.put(keyValues[i], keyValues[i + 1]);
    }
    return result;
  }
}
