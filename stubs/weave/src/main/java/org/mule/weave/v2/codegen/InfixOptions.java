/*
 * Stand-in for the DataWeave code generator: how calls marked as infix are written. KEEP writes
 * them as they are marked.
 */
package org.mule.weave.v2.codegen;

public final class InfixOptions {

  private static final InfixOptions KEEP = new InfixOptions("KEEP");

  private final String name;

  private InfixOptions(String name) {
    this.name = name;
  }

  /** Two-argument calls marked infix are written a f b; all others f(a, b). */
  public static InfixOptions KEEP() {
    return KEEP;
  }

  @Override
  public String toString() {
    return name;
  }
}
