/*
 * Stand-in for the DataWeave tooling API (read-only type model): the Time type.
 */
package org.mule.weave.v2.api.tooling.ts;

public interface TimeType extends DWType {
}
