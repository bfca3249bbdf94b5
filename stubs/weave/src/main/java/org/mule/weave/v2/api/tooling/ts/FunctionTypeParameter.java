/*
 * Stand-in for the DataWeave tooling API (read-only type model): a parameter of a function type.
 */
package org.mule.weave.v2.api.tooling.ts;

public interface FunctionTypeParameter {

  String getName();

  DWType getType();

  boolean isOptional();
}
