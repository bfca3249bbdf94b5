/* Stand-in for the extension host API type ConnectionException: only the members this project calls, written from its callers. */
package org.mule.runtime.api.connection;

import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.api.i18n.I18nMessageFactory;

public class ConnectionException extends MuleException {

  public ConnectionException(String message) {
    super(I18nMessageFactory.createStaticMessage(message));
  }

  public ConnectionException(String message, Throwable cause) {
    super(I18nMessageFactory.createStaticMessage(message), cause);
  }

  public ConnectionException(Throwable cause) {
    super(cause);
  }
}
