/*
 * Stand-in for the DataWeave runtime model: a decimal number.
 */
package org.mule.weave.v2.model.values.math;

import scala.math.BigDecimal;

/**
 * Wraps a Scala BigDecimal; each conversion is that BigDecimal's matching method.
 */
public class BigDecimalNumber implements Number {

  private final BigDecimal n;

  public BigDecimalNumber(BigDecimal n) {
    this.n = n;
  }

  public BigDecimal n() {
    return n;
  }

  public boolean canBeInt() {
    return n.isValidInt();
  }

  public boolean canBeLong() {
    return n.isValidLong();
  }

  public int toInt() {
    return n.toInt();
  }

  public long toLong() {
    return n.toLong();
  }

  public double toDouble() {
    return n.toDouble();
  }

  @Override
  public java.math.BigDecimal toBigDecimal() {
    return n.bigDecimal();
  }

  @Override
  public String toString() {
    return n.toString();
  }
}
