/*
 * Stand-in for the DataWeave tooling API (read-only type model): a union type.
 */
package org.mule.weave.v2.api.tooling.ts;

public interface UnionType extends DWType {

  DWType[] unionOf();
}
