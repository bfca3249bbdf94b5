/*
 * Stand-in for the DataWeave runtime API: the written output of a script.
 */
package org.mule.weave.v2.runtime.api;

public interface DWResult {

  Object getContent();
}
