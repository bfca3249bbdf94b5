/*
 * Holds static helpers shared by the deserializers and Gson adapters. They read typed properties
 * from untyped maps with uniform error messages, check a strategy's "by" discriminator, and turn
 * absolute field selectors into JSONPath strings by walking a DataWeave type.
 */
package com.garletia.connectivity.flow.api.persistence;

import static java.lang.String.format;
import static java.util.Objects.requireNonNull;
import static java.util.Objects.requireNonNullElse;

import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;

import java.util.Map;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.ArrayType;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;

public final class SerializationUtils {

  public static final String BY = "by";

  private SerializationUtils() {}

  /**
   * A missing "by" throws NullPointerException and a different value throws
   * IllegalArgumentException. The comparison is case-sensitive.
   */
  public static void validateStrategyName(Map<String, ?> partition, String name) {
    String by = requireProperty(partition, BY, String.class);
    if (!by.equals(name)) {
      throw new IllegalArgumentException("Expected 'by' value to be " + name + " but was " + by);
    }
  }

  /**
   * A missing key or a null value throws NullPointerException naming the property. A value of the
   * wrong type throws IllegalArgumentException from getProperty.
   */
  public static <T> T requireProperty(Map<?, ?> map, String property, Class<T> expectedClass) {
    return requireNonNull(getProperty(map, property, expectedClass),
                          () -> "Missing property '" + property + "' while deserializing.");
  }

  @Nullable
  public static <T> T getProperty(Map<?, ?> map,
                                  String property,
                                  Class<T> expectedClass) {
    // A missing key and an explicit null both yield null.
    Object o = map.get(property);
    if (o == null) {
      return null;
    }

    try {
      return expectedClass.cast(o);
    } catch (ClassCastException e) {
      throw new IllegalArgumentException("Expecting property '" + property + "' while deserializing to be " +
          expectedClass.getSimpleName() +
          ", but was " + o.getClass().getSimpleName());
    }
  }

  /**
   * The expected type is the default's runtime class, so the default must be non-null. With a
   * default of 5 (Integer), a stored 5.0 (Double) throws rather than falling back.
   */
  public static <T> T getProperty(Map<?, ?> map,
                                  String property,
                                  T defaultValue) {
    return requireNonNullElse(getProperty(map, property, (Class<T>) defaultValue.getClass()), defaultValue);
  }


  /**
   * For example, with selector [orders, id], where orders is an array of objects: "$" gets
   * ".orders", the array is followed by more components so "[*]" is added and the walk moves to
   * the element type, and then ".id" gives "$.orders[*].id". A final array component never gets
   * "[*]".
   */
  public static String toJsonPath(ObjectFieldSelector selector, DWType type) {
    // A relative selector has no root to start from, so only absolute selectors can map onto "$".
    if (selector.isRelative()) {
      throw new IllegalArgumentException(format("Cannot translate relative path '%s' to Json-Path", selector));
    }
    DWType current = type;
    String[] path = selector.getPath();
    StringBuilder builder = new StringBuilder("$");
    for (int i = 0; i < path.length; i++) {
      String fieldName = path[i];
      KeyValuePairType field = TypeUtils.getObjectProperty(current, fieldName)
          .orElseThrow(() -> new IllegalArgumentException(format("Cannot find property '%s' in path '%s'",
                                                                 fieldName, selector)));
      builder.append('.').append(field.getKeyName());
      DWType valueType = field.getValue();
      boolean isArray = valueType instanceof ArrayType;

      if (selector.hasArrayMarker(i) && !isArray) {
        throw new IllegalArgumentException(format("Component '%s' in path '%s' is marked with [*] but does not resolve to Array type",
                                                  fieldName, selector));
      }

      boolean hasMore = i < path.length - 1;
      if (isArray && hasMore) {
        builder.append("[*]");
        current = ((ArrayType) valueType).arrayOf();
      } else {
        current = valueType;
      }
    }
    return builder.toString();
  }
}
