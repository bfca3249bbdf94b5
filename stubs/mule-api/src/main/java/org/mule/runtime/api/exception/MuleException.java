/* Stand-in for the extension host API type MuleException: only the members this project calls, written from its callers. */
package org.mule.runtime.api.exception;

import org.mule.runtime.api.i18n.I18nMessage;

public abstract class MuleException extends Exception {

  public MuleException() {}

  public MuleException(I18nMessage message) {
    super(message.getMessage());
  }

  public MuleException(I18nMessage message, Throwable cause) {
    super(message.getMessage(), cause);
  }

  public MuleException(Throwable cause) {
    super(cause);
  }
}
