/* Stand-in for the extension host API type MuleRuntimeException: only the members this project calls, written from its callers. */
package org.mule.runtime.api.exception;

import org.mule.runtime.api.i18n.I18nMessage;

public class MuleRuntimeException extends RuntimeException {

  public MuleRuntimeException(I18nMessage message) {
    super(message.getMessage());
  }

  public MuleRuntimeException(I18nMessage message, Throwable cause) {
    super(message.getMessage(), cause);
  }

  public MuleRuntimeException(Throwable cause) {
    super(cause);
  }
}
