/* Stand-in for the extension host API type MetadataResolvingException: only the members this project calls, written from its callers. */
package org.mule.runtime.api.metadata;

import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.api.i18n.I18nMessageFactory;
import org.mule.runtime.api.metadata.resolving.FailureCode;

public class MetadataResolvingException extends MuleException {

  private final FailureCode failure;

  public MetadataResolvingException(String message, FailureCode failure) {
    super(I18nMessageFactory.createStaticMessage(message));
    this.failure = failure;
  }

  public MetadataResolvingException(String message, FailureCode failure, Throwable cause) {
    super(I18nMessageFactory.createStaticMessage(message), cause);
    this.failure = failure;
  }

  public FailureCode getFailure() {
    return failure;
  }
}
