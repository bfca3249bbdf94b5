/* Stand-in for the extension host API type ExpressionExecutionException: only the members this project calls, written from its callers. */
package org.mule.runtime.api.el;

public class ExpressionExecutionException extends RuntimeException {

  public ExpressionExecutionException(String message) {
    super(message);
  }

  public ExpressionExecutionException(org.mule.runtime.api.i18n.I18nMessage message) {
    super(message.getMessage());
  }

  public ExpressionExecutionException(String message, Throwable cause) {
    super(message, cause);
  }
}
