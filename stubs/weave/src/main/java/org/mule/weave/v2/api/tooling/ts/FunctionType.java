/*
 * Stand-in for the DataWeave tooling API (read-only type model): a function type.
 */
package org.mule.weave.v2.api.tooling.ts;

public interface FunctionType extends DWType {

  FunctionTypeParameter[] getParameters();

  DWType getReturnType();
}
