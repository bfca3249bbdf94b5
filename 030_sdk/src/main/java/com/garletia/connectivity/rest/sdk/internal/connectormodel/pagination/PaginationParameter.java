package com.garletia.connectivity.rest.sdk.internal.connectormodel.pagination;

/**
 * Model representing a pagination parameter.
 */
public abstract class PaginationParameter {

  /**
   * Pagination parameter name.
   */
  protected final String name;

  /**
   * Constructor.
   *
   * @param name
   *            Pagination parameter name
   */
  public PaginationParameter(String name) {
    // The name is stored as given; null or blank names are not rejected here.
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
