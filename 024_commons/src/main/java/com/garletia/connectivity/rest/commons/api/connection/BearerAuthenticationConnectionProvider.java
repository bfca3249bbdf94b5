/*
 * Sends the configured bearer token by adding an Authorization header to the connection's default
 * headers, which every request built on that connection then carries.
 */
package com.garletia.connectivity.rest.commons.api.connection;

import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;

/**
 * A {@link BaseConnectionProvider} that sends a bearer token with each request.
 */
public abstract class BearerAuthenticationConnectionProvider extends BaseConnectionProvider {

  @Parameter
  @DisplayName("Bearer Token")
  private String bearerToken;

  @Override
  protected MultiMap<String, String> getDefaultHeaders() {
    // Starts from the map built by the parent class, so any defaults it adds are kept alongside
    // the token.
    MultiMap<String, String> headers = super.getDefaultHeaders();
    headers.put("Authorization", "Bearer " + bearerToken);
    return headers;
  }
}
