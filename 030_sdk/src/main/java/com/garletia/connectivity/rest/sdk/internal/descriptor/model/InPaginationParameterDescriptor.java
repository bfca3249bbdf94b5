/*
 * Pagination parameter descriptor that adds an ExpressionDescriptor to the name held by its base
 * class.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

public class InPaginationParameterDescriptor extends PaginationParameterDescriptor {
  private final ExpressionDescriptor valueExtraction;

  public InPaginationParameterDescriptor(String name, ExpressionDescriptor valueExtraction) {
    super(name);
    this.valueExtraction = valueExtraction;
  }

  public ExpressionDescriptor getValueExtraction() {
    return valueExtraction;
  }
}
