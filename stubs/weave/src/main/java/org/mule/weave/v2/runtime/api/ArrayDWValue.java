/*
 * Stand-in for the DataWeave runtime API: an array value.
 */
package org.mule.weave.v2.runtime.api;

public interface ArrayDWValue extends DWValue {

  DWValue[] getElements();
}
