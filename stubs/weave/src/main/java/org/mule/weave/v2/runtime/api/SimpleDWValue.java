/*
 * Stand-in for the DataWeave runtime API: a simple value (string, number, boolean, ...).
 */
package org.mule.weave.v2.runtime.api;

public interface SimpleDWValue extends DWValue {

  Object getValue();
}
