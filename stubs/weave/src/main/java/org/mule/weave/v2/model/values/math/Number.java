/*
 * Stand-in for the DataWeave runtime model: the base of numbers.
 */
package org.mule.weave.v2.model.values.math;

public interface Number {

  java.math.BigDecimal toBigDecimal();
}
