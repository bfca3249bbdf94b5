/*
 * Holds one expression string with a source location and gives it value-based equality.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

import java.util.Objects;

public class ExpressionDescriptor extends DescriptorElement {

  private final String expression;

  public ExpressionDescriptor(String expression, DescriptorElementLocation location) {
    super(location);
    this.expression = expression;
  }

  public String getExpression() {
    return expression;
  }

  /**
   * Only the expression text is compared, so two instances from different locations are equal. The
   * getClass check makes subclass instances unequal to this class.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ExpressionDescriptor that = (ExpressionDescriptor) o;
    return Objects.equals(expression, that.expression);
  }

  /**
   * Built from the same single field as equals, which keeps equal objects hashing alike. A null
   * expression hashes without error.
   */
  @Override
  public int hashCode() {

    return Objects.hash(expression);
  }

  @Override
  public String toString() {
    return "ExpressionDescriptor{" +
        "expression='" + expression + '\'' +
        '}';
  }
}
