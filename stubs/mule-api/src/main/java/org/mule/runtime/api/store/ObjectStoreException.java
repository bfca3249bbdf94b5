/* Stand-in for the extension host API type ObjectStoreException: only the members this project calls, written from its callers. */
package org.mule.runtime.api.store;

import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.api.i18n.I18nMessageFactory;

public class ObjectStoreException extends MuleException {

  public ObjectStoreException(String message) {
    super(I18nMessageFactory.createStaticMessage(message));
  }
}
