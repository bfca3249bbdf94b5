/* Stand-in for the extension host API type ModuleException: only the members this project calls, written from its callers. */
package org.mule.runtime.extension.api.exception;

import org.mule.runtime.api.exception.MuleRuntimeException;
import org.mule.runtime.api.i18n.I18nMessageFactory;
import org.mule.runtime.extension.api.error.ErrorTypeDefinition;

/**
 * An error raised by an extension, carrying one of its declared error types.
 */
public class ModuleException extends MuleRuntimeException {

  private final ErrorTypeDefinition<? extends Enum<?>> type;

  public <T extends Enum<T>> ModuleException(String message, ErrorTypeDefinition<T> errorTypeDefinition) {
    super(I18nMessageFactory.createStaticMessage(message));
    this.type = errorTypeDefinition;
  }

  public <T extends Enum<T>> ModuleException(String message, ErrorTypeDefinition<T> errorTypeDefinition,
                                             Throwable cause) {
    super(I18nMessageFactory.createStaticMessage(message), cause);
    this.type = errorTypeDefinition;
  }

  public <T extends Enum<T>> ModuleException(ErrorTypeDefinition<T> errorTypeDefinition, Throwable cause) {
    super(cause);
    this.type = errorTypeDefinition;
  }

  public ErrorTypeDefinition<? extends Enum<?>> getType() {
    return type;
  }
}
