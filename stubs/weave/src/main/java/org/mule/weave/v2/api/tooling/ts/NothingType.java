/*
 * Stand-in for the DataWeave tooling API (read-only type model): the Nothing type.
 */
package org.mule.weave.v2.api.tooling.ts;

public interface NothingType extends DWType {
}
