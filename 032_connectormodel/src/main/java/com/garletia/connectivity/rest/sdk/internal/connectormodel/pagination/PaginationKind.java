/*
 * Lists the supported pagination styles. Each constant carries the lowercase-camel name used in
 * descriptors, and forName maps that text back to a constant without regard to case.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.pagination;

import org.apache.commons.lang3.StringUtils;

public enum PaginationKind {

  /**
   * offset-based pagination
   */
  OFFSET("offset"),

  /**
   * page-number-based pagination
   */
  PAGE_NUMBER("pageNumber"),

  /**
   * marker-based pagination
   */
  MARKER("marker"),

  /**
   * hypermedia-based pagination
   */
  HYPERMEDIA("hypermedia");

  private final String name;

  PaginationKind(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /**
   * Returns null for null, empty or whitespace-only input. Otherwise it compares the input with
   * each constant's name ignoring case, so "PAGENUMBER" yields PAGE_NUMBER. Unknown text throws
   * IllegalArgumentException.
   */
  public static PaginationKind forName(String name) {
    if (StringUtils.isBlank(name)) {
      return null;
    }
    if (name.equalsIgnoreCase(OFFSET.name)) {
      return OFFSET;
    }
    if (name.equalsIgnoreCase(PAGE_NUMBER.name)) {
      return PAGE_NUMBER;
    }
    if (name.equalsIgnoreCase(MARKER.name)) {
      return MARKER;
    }
    if (name.equalsIgnoreCase(HYPERMEDIA.name)) {
      return HYPERMEDIA;
    }
    throw new IllegalArgumentException(String.format("Pagination type '%s' is not supported. This is a bug.", name));
  }

}
