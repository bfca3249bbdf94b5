/*
 * Exception types for descriptor reading failures. Callers can pass their own message, wrap a
 * cause under the default message, or add detail to the default text.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.exception;

public class DescriptorParsingException extends Exception {

  public static final String DEFAULT_MESSAGE = "Could not validate Connector Descriptor";

  public DescriptorParsingException(String message, Exception cause) {
    super(message, cause);
  }

  public DescriptorParsingException(Exception cause) {
    this(DEFAULT_MESSAGE, cause);
  }

  public DescriptorParsingException(String message) {
    // Unlike the two-argument form, this prefixes the default text: "bad kind" becomes "Could not
    // validate Connector Descriptor: bad kind", with no cause.
    super(DEFAULT_MESSAGE + ": " + message, null);
  }
}
