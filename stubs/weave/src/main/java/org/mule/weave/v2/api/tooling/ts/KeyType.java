/*
 * Stand-in for the DataWeave tooling API (read-only type model): the key of a property.
 */
package org.mule.weave.v2.api.tooling.ts;

public interface KeyType extends DWType {

  /** A NameType for named keys. */
  DWType getName();

  NameValuePairType[] getAttributes();
}
