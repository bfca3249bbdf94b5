/*
 * Stand-in for the DataWeave runtime model: an integer number of any size.
 */
package org.mule.weave.v2.model.values.math;

import scala.math.BigInt;

public class BigIntNumber implements Number {

  private final BigInt n;

  public BigIntNumber(BigInt n) {
    this.n = n;
  }

  public BigInt n() {
    return n;
  }

  public boolean withinLong() {
    return n.isValidLong();
  }

  public boolean withinInt() {
    return n.isValidInt();
  }

  @Override
  public java.math.BigDecimal toBigDecimal() {
    return new java.math.BigDecimal(n.bigInteger());
  }

  @Override
  public String toString() {
    return n.toString();
  }
}
