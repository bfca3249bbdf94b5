/*
 * Stand-in for the DataWeave tooling API (read-only type model): an array type.
 */
package org.mule.weave.v2.api.tooling.ts;

public interface ArrayType extends DWType {

  DWType arrayOf();
}
