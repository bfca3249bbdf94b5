/*
 * Tests how SerializationUtils.toJsonPath turns an ObjectFieldSelector into a Json-Path string by
 * walking a DataWeave type loaded from an inline catalog. Each test builds the type, builds a
 * selector from a slash path, and then checks either the result string or the
 * IllegalArgumentException message. The expected values show the rules: a path needs a leading
 * slash, the root alone becomes "$", and each property adds ".name". An array followed by more
 * path components adds "[*]", while an array at the end of the path does not.
 */
package com.garletia.connectivity.flow.api.persistence;

import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.mule.weave.v2.api.tooling.impl.ts.catalog.DefaultDWTypeCatalog;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.catalog.DWTypeCatalog;

public class SerializationUtilsTest {

  /**
   * Compiles the catalog source and returns its type named "TheType". Every test catalog must
   * declare that name, or orElseThrow fails with NoSuchElementException before toJsonPath is ever
   * reached.
   */
  private static DWType loadType(String catalog) {
    DWTypeCatalog dwCatalog = DefaultDWTypeCatalog.loader().fromCatalog(catalog);
    return dwCatalog.getType("TheType").orElseThrow();
  }

  /**
   * A selector without a leading slash, such as "a", is relative, so it is rejected with a message
   * that quotes the path instead of being resolved against the type.
   */
  @Test
  public void testRelativeSelectorThrows() {
    DWType type = loadType("%dw 2.9\ntype TheType = {}\n");
    ObjectFieldSelector selector = ObjectFieldSelector.create("a");

    IllegalArgumentException ex =
        Assertions.assertThrows(
            IllegalArgumentException.class, () -> SerializationUtils.toJsonPath(selector, type));
    Assertions.assertEquals("Cannot translate relative path 'a' to Json-Path", ex.getMessage());
  }

  /**
   * The type is an empty object, so the root case never looks at any property.
   */
  @Test
  public void testRootSelector() {
    DWType type = loadType("%dw 2.9\ntype TheType = {}\n");
    ObjectFieldSelector selector = ObjectFieldSelector.create("/");

    // Single-level root should resolve to "$"
    Assertions.assertEquals("$", SerializationUtils.toJsonPath(selector, type));
  }

  @Test
  public void testPropertyNotFoundWhileTraversing() {
    // "foo" is found, but its object holds only unknownProperty, so the walk fails at the second
    // step; the message names the missing segment 'bar' and the whole path '/foo/bar'.
    DWType type = loadType("%dw 2.9\ntype TheType = { foo: { unknownProperty: String} }\n");
    ObjectFieldSelector selector = ObjectFieldSelector.create("/foo/bar");

    IllegalArgumentException ex =
        Assertions.assertThrows(
            IllegalArgumentException.class, () -> SerializationUtils.toJsonPath(selector, type));
    Assertions.assertEquals("Cannot find property 'bar' in path '/foo/bar'", ex.getMessage());
  }

  @Test
  public void testArrayAtEndNoWildcard() {
    // Nothing follows orders in the path, so the element type Array<{}> is never looked at.
    DWType type = loadType("%dw 2.9\ntype TheType = { orders: Array<{}> }\n");
    ObjectFieldSelector selector = ObjectFieldSelector.create("/orders");

    // Array is the last component -> no wildcard appended
    Assertions.assertEquals("$.orders", SerializationUtils.toJsonPath(selector, type));
  }

  @Test
  public void testAccessArraySimple() {
    // Trace: start at "$", add ".orders"; orders is an array and items follows, so add "[*]" to
    // step into the element object; then add ".items", giving "$.orders[*].items".
    DWType type = loadType("%dw 2.9\ntype TheType = { orders: Array<{ items: String }> }\n");
    ObjectFieldSelector selector = ObjectFieldSelector.create("/orders/items");

    // Array traversed with properties after should add [*]
    Assertions.assertEquals("$.orders[*].items", SerializationUtils.toJsonPath(selector, type));
  }

  @Test
  public void testAccessTwoLevelsOfArrays() {
    DWType type =
        loadType(
            "%dw 2.9\n"
                + "type TheType = { rows: Array<{ values: Array<{ name: String }> }> }\n");
    // Trace for "/rows/values/name": "$.rows", then "[*]" because rows is an array with values
    // after it, then ".values", then "[*]" because values is an array with name after it, then
    // ".name".
    ObjectFieldSelector selector = ObjectFieldSelector.create("/rows/values/name");

    // Multiple array levels -> [*] on each array level
    Assertions.assertEquals(
        "$.rows[*].values[*].name", SerializationUtils.toJsonPath(selector, type));
  }
}
