/*
 * Stand-in for the DataWeave tooling API (read-only type model): an intersection type.
 */
package org.mule.weave.v2.api.tooling.ts;

public interface IntersectionType extends DWType {

  DWType[] intersectionOf();
}
