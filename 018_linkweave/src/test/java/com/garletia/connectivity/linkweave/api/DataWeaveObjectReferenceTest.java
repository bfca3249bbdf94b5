/*
 * Builds one connector value typed by an object type and checks how a DataWeaveObjectReference
 * navigates it. Nested references get dotted paths, and only the properties the type declares can
 * be seen. A property that is missing or of the wrong kind fails with InvalidConnectorException.
 */
package com.garletia.connectivity.linkweave.api;

import static com.garletia.connectivity.linkweave.Types.array;
import static com.garletia.connectivity.linkweave.Types.field;
import static com.garletia.connectivity.linkweave.Types.object;
import static com.garletia.connectivity.linkweave.Types.optionalField;
import static com.garletia.connectivity.linkweave.Types.reference;
import static com.garletia.connectivity.linkweave.Types.string;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garletia.connectivity.linkweave.api.loader.InvalidConnectorException;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.mule.weave.v2.ts.ObjectType;

/**
 * Navigation of a connector value through its type, as the loaders read connectors.
 */
class DataWeaveObjectReferenceTest {

  private static final ObjectType CONNECTION = object(field("connect", string()));
  /**
   * "basic" is typed through a reference to CONNECTION, so navigating into it also resolves that
   * reference. "vendor" is declared optional.
   */
  private static final ObjectType CONNECTOR = object(
      field("name", string()),
      field("connections", object(field("basic", reference("Connection", CONNECTION)))),
      field("tags", array(string())),
      optionalField("vendor", string()));

  /**
   * The value has an "undeclared" key that the type lacks and no "vendor" key, which the second
   * test relies on.
   */
  private static final DataWeaveObjectReference REF = new DataWeaveObjectReference("a::Connector::connector", CONNECTOR, Map.of(
      "name", "Demo",
      "connections", Map.of("basic", Map.of("connect", "fn")),
      "tags", List.of("x"),
      "undeclared", "ignored"));

  @Test
  void navigatesPropertiesWithTheirPaths() {
    assertEquals("Demo", REF.requireProperty("name").asString());
    DataWeaveObjectReference basic = REF.requireObjectProperty("connections").requireObjectProperty("basic");
    // Each step adds "." and the property name to the parent's path.
    assertEquals("a::Connector::connector.connections.basic", basic.getPath());
    assertEquals("fn", basic.requireProperty("connect").getValue());
    // properties() pairs each property name with its own reference; here the only one is "basic".
    assertEquals(Map.of("basic", "a::Connector::connector.connections.basic"),
                 REF.requireObjectProperty("connections").properties()
                     .collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().getPath())));
    // An array property gives its Java list as the value.
    assertEquals(List.of("x"), REF.requireProperty("tags").getValue());
  }

  @Test
  void undeclaredOrAbsentPropertiesAreEmptyAndRequiredOnesFail() {
    // A key present in the value but not declared by the type is not seen.
    assertFalse(REF.getProperty("undeclared").isPresent());
    assertFalse(REF.getProperty("vendor").isPresent());
    // The message ends with a newline.
    assertEquals("A required property 'vendor' is missing.\n",
                 assertThrows(InvalidConnectorException.class, () -> REF.requireProperty("vendor")).getMessage());
    // Reading a string property as an object throws. The thrown exception is asserted as a
    // RuntimeException, then checked to be an InvalidConnectorException.
    assertInstanceOf(InvalidConnectorException.class, assertThrows(RuntimeException.class, () -> REF.getObjectProperty("name")));
    assertThrows(InvalidConnectorException.class, () -> REF.requireProperty("name").asObjectReference());
  }
}
