/*
 * Stand-in for the DataWeave tooling API: builds a Message from a kind and a text.
 */
package org.mule.weave.v2.api.tooling.impl.message;

import org.mule.weave.v2.api.tooling.message.Message;

public class DefaultMessageBuilder {

  private String kind = "";
  private String message = "";

  public DefaultMessageBuilder withKind(String kind) {
    this.kind = kind;
    return this;
  }

  public DefaultMessageBuilder withMessage(String message) {
    this.message = message;
    return this;
  }

  public Message build() {
    String k = kind;
    String m = message;
    return new Message() {
      @Override
      public String getKind() {
        return k;
      }

      @Override
      public String getMessage() {
        return m;
      }

      @Override
      public String toString() {
        return k + ": " + m;
      }
    };
  }
}
