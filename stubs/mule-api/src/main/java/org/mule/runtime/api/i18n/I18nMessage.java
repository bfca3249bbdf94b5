/* Stand-in for the extension host API type I18nMessage: only the members this project calls, written from its callers. */
package org.mule.runtime.api.i18n;

import java.io.Serializable;

public class I18nMessage implements Serializable {

  private final String message;

  public I18nMessage(String message) {
    this.message = message;
  }

  public String getMessage() {
    return message;
  }

  @Override
  public String toString() {
    return message;
  }
}
