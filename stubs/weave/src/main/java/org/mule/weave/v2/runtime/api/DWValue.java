/*
 * Stand-in for the DataWeave runtime API: a value seen through the API.
 */
package org.mule.weave.v2.runtime.api;

public interface DWValue {
}
