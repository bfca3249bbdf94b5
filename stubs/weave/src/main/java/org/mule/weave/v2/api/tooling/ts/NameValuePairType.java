/*
 * Stand-in for the DataWeave tooling API (read-only type model): an attribute of a key.
 */
package org.mule.weave.v2.api.tooling.ts;

public interface NameValuePairType extends DWType {

  DWType getName();

  DWType getValue();

  boolean isOptional();
}
