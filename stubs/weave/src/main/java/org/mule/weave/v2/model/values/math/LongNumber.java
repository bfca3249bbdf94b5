/*
 * Stand-in for the DataWeave runtime model: an integer number that fits a long.
 */
package org.mule.weave.v2.model.values.math;

public class LongNumber implements Number {

  private final long n;

  public LongNumber(long n) {
    this.n = n;
  }

  public long n() {
    return n;
  }

  public boolean withinInt() {
    return n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE;
  }

  @Override
  public java.math.BigDecimal toBigDecimal() {
    return java.math.BigDecimal.valueOf(n);
  }

  @Override
  public String toString() {
    return Long.toString(n);
  }
}
