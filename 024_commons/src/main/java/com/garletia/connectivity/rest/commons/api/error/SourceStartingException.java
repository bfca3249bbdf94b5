package com.garletia.connectivity.rest.commons.api.error;

import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.api.i18n.I18nMessageFactory;

/**
 * A polling source that cannot start, e.g. because one of its expressions is not valid.
 */
public class SourceStartingException extends MuleException {

  public SourceStartingException(String message) {
    super(I18nMessageFactory.createStaticMessage(message));
  }
}
