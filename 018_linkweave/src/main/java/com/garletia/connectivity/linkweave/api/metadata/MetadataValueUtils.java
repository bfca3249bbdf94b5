/*
 * Converts raw DataWeave metadata values into Java values after checking their shape. Each as
 * method accepts one shape (an object, an array of strings, or a string, boolean or number
 * literal). On a wrong shape it throws InvalidConnectorException carrying the value's location and
 * a describeType phrase such as "an array". The property helpers look up keys in an object's
 * property list and reuse these conversions.
 */
package com.garletia.connectivity.linkweave.api.metadata;

import com.garletia.connectivity.linkweave.api.loader.InvalidConnectorException;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.mule.weave.v2.api.tooling.ts.ArrayMetadataValue;
import org.mule.weave.v2.api.tooling.ts.BooleanType;
import org.mule.weave.v2.api.tooling.ts.DWMetadataValue;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairMetadataValue;
import org.mule.weave.v2.api.tooling.ts.LiteralMetadataValue;
import org.mule.weave.v2.api.tooling.ts.NumberType;
import org.mule.weave.v2.api.tooling.ts.ObjectMetadataValue;
import org.mule.weave.v2.api.tooling.ts.StringType;
import org.mule.weave.v2.api.tooling.ts.VariableReferenceMetadataValue;
import org.mule.weave.v2.parser.location.WeaveLocation;

public class MetadataValueUtils {

  /**
   * Serves as the subject of error messages when the caller passes no description, as in "Some
   * metadata was supposed to be a string".
   */
  public static final String DEFAULT_METADATA_DESCRIPTION = "Some metadata";

  private MetadataValueUtils() { }

  public static List<KeyValuePairMetadataValue> asProperties(DWMetadataValue metadataValue) {
    return asProperties(metadataValue, DEFAULT_METADATA_DESCRIPTION);
  }

  public static List<KeyValuePairMetadataValue> asProperties(DWMetadataValue metadataValue, String what) {
    if (metadataValue instanceof ObjectMetadataValue objectMetadataValue) {
      // List.of gives an unmodifiable list in the original property order.
      return List.of(objectMetadataValue.getProperties());
    } else {
      throw new InvalidConnectorException(what + " was supposed to be an object, but it's " + describeType(metadataValue) + " instead.", metadataValue.getLocation());
    }
  }

  public static Set<String> asSet(DWMetadataValue metadataValue) {
    return asSet(metadataValue, DEFAULT_METADATA_DESCRIPTION);
  }

  public static Set<String> asSet(DWMetadataValue metadataValue, String what) {
    if (metadataValue instanceof ArrayMetadataValue arrayMetadataValue) {
      // Every element must be a string literal. Duplicates collapse into one entry, and the
      // result's iteration order is unspecified.
      return Stream.of(arrayMetadataValue.getElements())
                   .map(mv -> asString(mv, what + " element"))
                   .collect(Collectors.toSet());
    } else {
      throw new InvalidConnectorException(what + " was supposed to be an array, but it's " + describeType(metadataValue) + " instead.", metadataValue.getLocation());
    }
  }

  public static String asString(DWMetadataValue metadataValue) {
    return asString(metadataValue, DEFAULT_METADATA_DESCRIPTION);
  }

  public static String asString(DWMetadataValue metadataValue, String what) {
    // Only a literal whose type is StringType passes, so a number literal such as 5 is rejected
    // rather than converted.
    if (metadataValue instanceof LiteralMetadataValue literalMetadataValue && (
      literalMetadataValue.getType() instanceof StringType
    )) {
      return literalMetadataValue.getValue();
    } else {
      throw new InvalidConnectorException(what + " was supposed to be a string, but it's " + describeType(metadataValue) + " instead.", metadataValue.getLocation());
    }
  }

  public static Boolean asBoolean(DWMetadataValue metadataValue) {
    if (metadataValue instanceof LiteralMetadataValue literalMetadataValue && (
      literalMetadataValue.getType() instanceof BooleanType
    )) {
      // Boolean.valueOf ignores case, so "TRUE" also gives true and any other text gives false.
      return Boolean.valueOf(literalMetadataValue.getValue());
    } else {
      throw new InvalidConnectorException("Metadata was supposed to be a boolean, but it's " + describeType(metadataValue) + " instead.", metadataValue.getLocation());
    }
  }

  public static Integer asInteger(DWMetadataValue metadataValue) {
    if (metadataValue instanceof LiteralMetadataValue literalMetadataValue && (
      literalMetadataValue.getType() instanceof NumberType
    )) {
      // Integer.valueOf needs whole-number text within int range, so "1.5" or "3000000000" throws
      // NumberFormatException rather than InvalidConnectorException.
      return Integer.valueOf(literalMetadataValue.getValue());
    } else {
      throw new InvalidConnectorException("Metadata was supposed to be a number, but it's " + describeType(metadataValue) + " instead.", metadataValue.getLocation());
    }
  }

  /**
   * Keys are matched exactly and the first match wins, so a repeated key resolves to its earliest
   * occurrence. A missing key gives empty.
   */
  public static Optional<DWMetadataValue> getProperty(List<KeyValuePairMetadataValue> properties, String name) {
    return properties
      .stream()
      .filter(kv -> kv.getKey().equals(name))
      .map(KeyValuePairMetadataValue::getValue)
      .findFirst();
  }

  public static Optional<String> getStringProperty(List<KeyValuePairMetadataValue> properties, String name) {
    // A present but non-string value throws, with the default description in its message.
    return getProperty(properties, name).map(MetadataValueUtils::asString);
  }

  public static String requireStringProperty(List<KeyValuePairMetadataValue> properties, String name) {
    // Only absence reaches this supplier, because a present non-string value has already thrown in
    // asString. The error is placed at whatever lastLocation picks from the properties' locations,
    // or at no location when it yields none.
    return MetadataValueUtils.getStringProperty(properties, name).orElseThrow(() -> {
      WeaveLocation location = InvalidConnectorException.lastLocation(properties.stream().map(DWMetadataValue::getLocation).toList()).orElse(null);
      return new InvalidConnectorException("The '" + name + "' property is required.", location);
    });
  }

  /**
   * The default applies only when the property is absent; a present non-boolean value throws.
   */
  public static boolean getBooleanProperty(List<KeyValuePairMetadataValue> properties, String name, boolean defaultValue) {
    return getProperty(properties, name).map(MetadataValueUtils::asBoolean).orElse(defaultValue);
  }

  public static String describeType(DWMetadataValue metadataValue) {
    if (metadataValue instanceof LiteralMetadataValue literalMetadataValue) {
      // Locale.ROOT keeps the lowercasing independent of the default locale.
      return "a " + literalMetadataValue.getType().toString().toLowerCase(Locale.ROOT);
    } else if (metadataValue instanceof ArrayMetadataValue) {
      return "an array";
    } else if (metadataValue instanceof VariableReferenceMetadataValue) {
      return "a reference to a variable";
    } else if (metadataValue instanceof ObjectMetadataValue) {
      return "an object";
    } else {
      // Any other kind of value is named by its class's simple name, without an article.
      return metadataValue.getClass().getSimpleName();
    }
  }

}
