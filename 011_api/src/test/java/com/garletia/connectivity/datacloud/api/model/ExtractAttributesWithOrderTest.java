package com.garletia.connectivity.datacloud.api.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.salesforce.dataconnectors.api.model.connection.Attribute;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Checks the ExtractAttributesWithOrder record's accessors and its empty-map case.
 */
class ExtractAttributesWithOrderTest {

  /**
   * Pins the public surface of {@link ExtractAttributesWithOrder}: the
   * record must expose two accessors ({@code attributes()} and
   * {@code orders()}) that return the constructor arguments by reference.
   */
  @Test
  void recordExposesAttributesAndOrders() {
    List<Attribute> attributes = List.of(
      Attribute.builder().name("a").build(),
      Attribute.builder().name("b").build());
    // The two values differ, so a lookup that swapped the keys would fail at the checks below.
    Map<String, Integer> orders = Map.of("a", 50, "b", 150);

    ExtractAttributesWithOrder record = new ExtractAttributesWithOrder(attributes, orders);

    // The record carries its inputs verbatim.
    assertNotNull(record, "Record must construct from non-null components");
    // assertSame checks identity, not equality. A defensive copy made in the constructor or
    // accessor would fail here even with equal contents.
    assertSame(attributes, record.attributes(),
      "attributes() accessor must return the supplied list");
    assertSame(orders, record.orders(),
      "orders() accessor must return the supplied map");
    assertEquals(2, record.attributes().size());
    assertEquals(50, record.orders().get("a"));
    assertEquals(150, record.orders().get("b"));
  }

  /**
   * Edge: an empty orders map is a valid input for the record.
   */
  @Test
  void recordAcceptsEmptyOrders() {
    List<Attribute> attributes = List.of(Attribute.builder().name("a").build());
    // Map.of() returns an immutable empty map, which the record must still accept.
    Map<String, Integer> orders = Map.of();

    ExtractAttributesWithOrder record = new ExtractAttributesWithOrder(attributes, orders);

    assertEquals(1, record.attributes().size());
    assertEquals(0, record.orders().size(),
      "Empty orders map is the back-compat shape: every attribute defaults "
      + "to the midpoint");
  }
}
