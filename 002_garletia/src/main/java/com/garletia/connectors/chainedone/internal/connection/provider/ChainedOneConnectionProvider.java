/*
 * Supplies connections without authentication, registered under the alias 'unsecured'. It takes
 * the base URI as a user-set parameter and returns it from getBaseUri to the inherited REST
 * connection logic.
 */
package com.garletia.connectors.chainedone.internal.connection.provider;

import com.garletia.connectivity.rest.commons.api.connection.UnsecuredAuthenticationConnectionProvider;

import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

@Alias("unsecured")
@DisplayName("Unsecured Connection Provider")
public class ChainedOneConnectionProvider extends UnsecuredAuthenticationConnectionProvider {

  @DisplayName("Base Uri")
  @Summary("Parameter base URI, each instance/tenant gets its own")
  @Parameter
  private String baseUri;

  @Override
  public String getBaseUri() {
    return baseUri;
  }
}
