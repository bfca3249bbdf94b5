/*
 * Replaces stream values with cursor providers so their content can be read again. An open
 * CursorStream yields its own provider, a plain InputStream is read fully into bytes and wrapped,
 * and a TypedValue is unwrapped, resolved and rewrapped only when its content changed. The map
 * overload applies this to each value and returns a new map.
 */
package com.garletia.connectivity.rest.commons.internal.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.streaming.CursorProvider;
import org.mule.runtime.api.streaming.bytes.CursorStream;
import org.mule.runtime.api.util.IOUtils;
import org.mule.runtime.core.api.util.ClassUtils;
import org.mule.runtime.core.api.util.StreamingUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Internal utilities related to streams management.
 *
 */
public class StreamUtils {

  private static final Logger LOGGER = LoggerFactory.getLogger(StreamUtils.class);

  /**
   * Resolves all {@link CursorStream} and {@link InputStream} values within a provided {@link Map} by transforming them into
   * {@link CursorProvider}.
   *
   * @param map The provided {@link Map}
   * @return New {@link Map} with the replaced values.
   */
  public static <K> Map<K, Object> resolveCursorProvider(Map<K, Object> map) {
    Map<K, Object> transformed;
    try {
      // Tries to create a map of the same class through a no-argument constructor, and falls back
      // to LinkedHashMap, which keeps the entry order.
      transformed = ClassUtils.instantiateClass(map.getClass());
    } catch (Exception e) {
      transformed = new LinkedHashMap<>();
    }
    for (Map.Entry<K, Object> entry : map.entrySet()) {
      Object value = entry.getValue();
      transformed.put(entry.getKey(), resolveCursorProvider(value));
    }
    return transformed;
  }

  public static Object resolveCursorProvider(Object value) {
    // A CursorStream whose provider is already closed skips this branch and, being an InputStream,
    // reaches the next one.
    if (value instanceof CursorStream && !((CursorStream) value).getProvider().isClosed()) {
      CursorStream cursorStream = (CursorStream) value;
      CursorProvider cursorProvider = cursorStream.getProvider();
      try {
        // The cursor is closed because its provider is returned in its place; a failure to close
        // is only logged.
        cursorStream.close();
      } catch (IOException e) {
        LOGGER.error("Error closing cursor stream", e);
      }
      return cursorProvider;
    } else if (value instanceof InputStream) {
      // Reads the whole stream into memory so that the resulting provider is backed by a byte
      // array.
      return StreamingUtils.asCursorProvider(IOUtils.toByteArray((InputStream) value));
    } else if (value instanceof TypedValue) {
      return resolveTypedValueCursorProvider((TypedValue) value);
    }
    return value;
  }

  private static TypedValue resolveTypedValueCursorProvider(TypedValue value) {
    Object resolvedValue = resolveCursorProvider(value.getValue());
    // Identity comparison: the original TypedValue is returned untouched when the inner value
    // needed no conversion.
    return (resolvedValue != value.getValue())
            ? new TypedValue(resolvedValue, value.getDataType())
            : value;
  }
}
