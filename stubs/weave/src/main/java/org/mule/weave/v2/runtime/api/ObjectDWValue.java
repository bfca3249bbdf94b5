/*
 * Stand-in for the DataWeave runtime API: an object value.
 */
package org.mule.weave.v2.runtime.api;

public interface ObjectDWValue extends DWValue {

  DWNameValue[] getEntries();
}
