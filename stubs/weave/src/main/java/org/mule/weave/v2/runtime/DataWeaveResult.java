/*
 * Stand-in for the DataWeave runtime: the output of a script run.
 */
package org.mule.weave.v2.runtime;

public interface DataWeaveResult {

  Object getContent();

  String getContentAsString();

  String getMimeType();
}
