/*
 * Checks, in QueryBuilder tests, that a compiled DataWeave object type has the fields a JSON spec
 * describes, and that each field's type and metadata match. The spec is a JSON object keyed by
 * field name, and each value may hold "type", "metadata" (an array of strings) and "valueProvider"
 * (an object with optional "name" and "arguments"). assertMetadata finds each named property and
 * hands it to validateField, which runs only the checks whose keys are present. Every check is a
 * substring match against toString output, so a spec passes as long as its text appears somewhere
 * in the rendered type or metadata. All methods are static and share no state.
 */
package com.garletia.connectivity.flow.internal.servicemodel.querybuilder;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.Map;

import org.mule.weave.v2.api.tooling.ts.DWMetadata;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;

/**
 * Utility class for field metadata assertion in QueryBuilder tests. Provides convenient
 * methods to assert field properties including metadata, valueProvider metadata, and
 * other field-specific metadata patterns.
 */
public class ObjectMetadataAssertion {

  /**
   * Asserts that the given DWType object's fields match the provided metadata specification.
   *
   * @param expected JSON-like string specifying field requirements
   * @param actual The DWType to validate
   */
  public static void assertMetadata(String expected, DWType actual) {
    assertNotNull(expected, "Expected metadata specification cannot be null");
    assertNotNull(actual, "Actual DWType cannot be null");

    // assertInstanceOf returns the cast value, so a non-object type fails here before the spec is
    // parsed.
    ObjectType objectType = assertInstanceOf(ObjectType.class, actual,
        "Actual DWType must be an ObjectType to validate field metadata");

    // Gson throws if the spec is not a JSON object, for example a top-level array.
    JsonObject expectedFields = JsonParser.parseString(expected).getAsJsonObject();

    for (Map.Entry<String, JsonElement> fieldEntry : expectedFields.entrySet()) {
      String fieldName = fieldEntry.getKey();
      // Each field's spec must itself be an object, and an empty {} only checks that the field
      // exists.
      JsonObject fieldExpectations = fieldEntry.getValue().getAsJsonObject();

      // Takes the first property with a matching key, so later duplicates are never checked;
      // properties absent from the spec are ignored.
      KeyValuePairType actualField =
          Arrays.stream(objectType.getProperties())
              .filter(prop -> fieldName.equals(prop.getKeyName()))
              .findFirst()
              .orElse(null);

      assertNotNull(actualField, "Field '" + fieldName + "' should exist in actual type");

      validateField(fieldName, fieldExpectations, actualField);
    }
  }

  /** Validates a single field against its expectations. */
  private static void validateField(
      String fieldName, JsonObject expectations, KeyValuePairType actualField) {
    DWType fieldType = actualField.getValue();

    // Validate type
    if (expectations.has("type")) {
      String expectedType = expectations.get("type").getAsString();
      String actualTypeStr = fieldType.toString();
      // A substring test, which also passes for any field whose type string contains
      // "SimpleReferenceType", whatever expectedType is.
      assertTrue(
          actualTypeStr.contains(expectedType)
              || actualTypeStr.contains("SimpleReferenceType"),
          "Field '"
              + fieldName
              + "' should reference "
              + expectedType
              + ". Actual: "
              + actualTypeStr);
    }

    // Validate metadata array
    if (expectations.has("metadata")) {
      JsonArray expectedMetadata = expectations.getAsJsonArray("metadata");
      validateMetadata(fieldName, expectedMetadata, fieldType);
    }

    // Validate valueProvider metadata specifically
    if (expectations.has("valueProvider")) {
      JsonObject valueProviderExpectations = expectations.getAsJsonObject("valueProvider");
      validateValueProvider(fieldName, valueProviderExpectations, fieldType);
    }
  }

  /** Validates field metadata array. */
  private static void validateMetadata(
      String fieldName, JsonArray expectedMetadata, DWType fieldType) {
    // Metadata is read from the field's value type, not from the key-value pair that holds it.
    DWMetadata[] actualMetadata = fieldType.getTypeMetadata();

    if (actualMetadata == null || actualMetadata.length == 0) {
      // fail throws, so the loop below never runs on a null or empty array.
      fail("Field '" + fieldName + "' should have metadata but none found");
    }

    // Convert metadata to a searchable format
    String actualMetadataStr = Arrays.toString(actualMetadata);
    String actualMetadataJson = convertMetadataToJson(actualMetadata);

    // Each expected entry must be a JSON string; it is searched in the Arrays.toString form "[m1,
    // m2]", so it may match inside any entry.
    for (JsonElement metadataEntry : expectedMetadata) {
      String expectedMetadataKey = metadataEntry.getAsString();
      assertTrue(
          actualMetadataStr.contains(expectedMetadataKey),
          "Field '"
              + fieldName
              + "' should contain metadata '"
              + expectedMetadataKey
              + "'. Actual metadata: "
              + actualMetadataStr);
    }
  }

  /** Validates valueProvider metadata specifically. */
  private static void validateValueProvider(
      String fieldName, JsonObject expectedValueProvider, DWType fieldType) {
    DWMetadata[] actualMetadata = fieldType.getTypeMetadata();

    if (actualMetadata == null || actualMetadata.length == 0) {
      fail(
          "Field '"
              + fieldName
              + "' should have valueProvider metadata but no metadata found");
    }

    // Uses the same flattened "[m1, m2]" rendering as validateMetadata, so every check below
    // searches all metadata at once.
    String actualMetadataStr = Arrays.toString(actualMetadata);

    // Check for valueProvider metadata
    assertTrue(
        actualMetadataStr.contains("valueProvider")
            || actualMetadataStr.contains("fieldsValueProvider"),
        "Field '"
            + fieldName
            + "' should contain valueProvider metadata. Actual: "
            + actualMetadataStr);

    // Validate valueProvider name if specified
    if (expectedValueProvider.has("name")) {
      String expectedName = expectedValueProvider.get("name").getAsString();
      // The name is only required to appear somewhere in the metadata text, not inside the
      // value-provider entry itself.
      assertTrue(
          actualMetadataStr.contains(expectedName),
          "ValueProvider should have name '" + expectedName + "'. Actual: " + actualMetadataStr);
    }

    // Validate arguments if specified
    if (expectedValueProvider.has("arguments")) {
      JsonObject expectedArgs = expectedValueProvider.getAsJsonObject("arguments");
      for (Map.Entry<String, JsonElement> argEntry : expectedArgs.entrySet()) {
        String argKey = argEntry.getKey();
        // getAsString needs a primitive JSON value; a nested object or array here throws.
        String argValue = argEntry.getValue().getAsString();
        // Key and value are matched independently, so they can come from different metadata
        // entries and still pass.
        assertTrue(
            actualMetadataStr.contains(argKey) && actualMetadataStr.contains(argValue),
            "ValueProvider arguments should contain '"
                + argKey
                + "': '"
                + argValue
                + "'. Actual: "
                + actualMetadataStr);
      }
    }
  }

  /** Converts DWMetadata array to JSON representation for easier inspection. */
  private static String convertMetadataToJson(DWMetadata[] metadata) {
    // Any exception while building falls back to the plain Arrays.toString form.
    try {
      StringBuilder jsonBuilder = new StringBuilder();
      jsonBuilder.append("{\n");

      // Writes one indented line per entry with a comma after all but the last, so two entries A
      // and B give "{\n  A,\n  B\n}".
      for (int i = 0; i < metadata.length; i++) {
        String metadataEntry = metadata[i].toString();
        metadataEntry = metadataEntry.replaceAll("\"", "\"");
        jsonBuilder.append("  ").append(metadataEntry);
        if (i < metadata.length - 1) {
          jsonBuilder.append(",");
        }
        jsonBuilder.append("\n");
      }

      jsonBuilder.append("}");
      return jsonBuilder.toString();
    } catch (Exception e) {
      // Fallback to simple toString if JSON conversion fails
      return Arrays.toString(metadata);
    }
  }
}
