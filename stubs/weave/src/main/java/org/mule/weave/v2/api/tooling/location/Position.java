/*
 * Stand-in for the DataWeave tooling API: a position in a source text.
 */
package org.mule.weave.v2.api.tooling.location;

public interface Position {

  int getIndex();

  int getLine();

  int getColumn();
}
