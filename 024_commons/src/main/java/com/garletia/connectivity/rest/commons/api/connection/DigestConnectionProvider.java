/*
 * Answers digest challenges with the two configured parameters, which the base provider obtains
 * through getAuthentication.
 */
package com.garletia.connectivity.rest.commons.api.connection;

import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.http.api.client.auth.HttpAuthentication;

/**
 * A {@link BaseConnectionProvider} that answers the server's digest authentication challenge.
 */
public abstract class DigestConnectionProvider extends BaseConnectionProvider {

  @Parameter
  @DisplayName("Username")
  private String username;

  @Parameter
  @DisplayName("Password")
  private String password;

  @Override
  protected HttpAuthentication getAuthentication() {
    // Username and password are handed over exactly as configured, with no trimming or checks
    // here.
    return HttpAuthentication.digest(username, password);
  }
}
