/*
 * Stand-in for the DataWeave runtime model: the factory of BigIntNumber.
 */
package org.mule.weave.v2.model.values.math;

import scala.math.BigInt;

public final class BigIntNumber$ {

  public static final BigIntNumber$ MODULE$ = new BigIntNumber$();

  private BigIntNumber$() {
  }

  public BigIntNumber apply_2(BigInt n) {
    return new BigIntNumber(n);
  }
}
