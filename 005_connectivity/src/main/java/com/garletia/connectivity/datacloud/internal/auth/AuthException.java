package com.garletia.connectivity.datacloud.internal.auth;

/**
 * Checked failure of obtaining or refreshing an access token.
 */
public class AuthException extends Exception {

  public AuthException(String message) {
    super(message);
  }

  public AuthException(String message, Throwable cause) {
    super(message, cause);
  }
}
