/*
 * Subtype of the parsing exception for failed descriptor validation, so handlers catching the
 * parent also catch it.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.exception;

public class DescriptorValidationException extends DescriptorParsingException {

  private static final String DEFAULT_MESSAGE = "Could not validate Connector Descriptor";

  public DescriptorValidationException(String message, Exception cause) {
    super(message, cause);
  }

  public DescriptorValidationException(String message) {
    // The prefix is added here, then the call goes through super(String, Exception), so the parent
    // adds no second prefix.
    this(DEFAULT_MESSAGE + ": " + message, null);
  }

  public DescriptorValidationException(Exception cause) {
    this(DEFAULT_MESSAGE, cause);
  }
}
