package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

/**
 * Kind of pagination a descriptor declares.
 */
public enum PaginationTypeDescriptor {

  OFFSET("offset"),
  PAGE_NUMBER("pageNumber"),
  MARKER("marker"),
  HYPERMEDIA("hypermedia");

  private final String name;

  PaginationTypeDescriptor(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /** The kind with the given name, ignoring case, or null for a null or unknown name. */
  public static PaginationTypeDescriptor forName(String name) {
    for (PaginationTypeDescriptor type : values()) {
      if (type.name.equalsIgnoreCase(name)) {
        return type;
      }
    }
    return null;
  }
}
