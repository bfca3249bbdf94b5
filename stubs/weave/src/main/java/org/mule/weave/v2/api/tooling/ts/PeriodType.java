/*
 * Stand-in for the DataWeave tooling API (read-only type model): the Period type.
 */
package org.mule.weave.v2.api.tooling.ts;

public interface PeriodType extends DWType {
}
