/*
 * Stand-in for the DataWeave code generator: how calls marked as infix are written.
 */
package org.mule.weave.v2.codegen;

public enum InfixOptions {
  /** Calls marked infix are written infix (a f b), the others as calls. */
  KEEP_,
  /** Every call is written as a call f(a, b). */
  NEVER_;

  public static InfixOptions KEEP() {
    return KEEP_;
  }

  public static InfixOptions NEVER() {
    return NEVER_;
  }
}
