/*
 * Stand-in for the DataWeave runtime API: an entry of an object value.
 */
package org.mule.weave.v2.runtime.api;

public interface DWNameValue {

  DWQualifiedName getName();

  DWValue getValue();
}
