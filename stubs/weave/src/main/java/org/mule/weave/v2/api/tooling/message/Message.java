/*
 * Stand-in for the DataWeave tooling API: a message with a kind.
 */
package org.mule.weave.v2.api.tooling.message;

public interface Message {

  String getKind();

  String getMessage();
}
