/* Stand-in for the extension host API type ExpressionRuntimeException: only the members this project calls, written from its callers. */
package org.mule.runtime.core.api.expression;

import org.mule.runtime.api.exception.MuleRuntimeException;
import org.mule.runtime.api.i18n.I18nMessage;

public class ExpressionRuntimeException extends MuleRuntimeException {

  public ExpressionRuntimeException(I18nMessage message) {
    super(message);
  }

  public ExpressionRuntimeException(I18nMessage message, Throwable cause) {
    super(message, cause);
  }
}
