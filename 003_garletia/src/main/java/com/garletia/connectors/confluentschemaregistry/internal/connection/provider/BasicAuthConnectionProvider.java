/*
 * Provides a basic-auth REST connection with an optional base URI and an optional TLS group, both
 * read back through the inherited getters. Validation runs the shared default check, which probes
 * the /config path, accepts only status 200 with a non-null payload, and uses a timeout of 6000.
 */
package com.garletia.connectors.confluentschemaregistry.internal.connection.provider;

import com.garletia.connectivity.rest.commons.api.connection.BasicAuthenticationConnectionProvider;
import com.garletia.connectivity.rest.commons.api.connection.OptionalTlsParameterGroup;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.connection.TlsParameterGroup;

import javax.inject.Inject;

import org.mule.runtime.api.connection.ConnectionValidationResult;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

/**
 * Implementation for basic auth connection that creates {@link RestConnection}
 *
 */
@Alias("basic-auth")
@DisplayName("Basic Auth Connection Provider")
public class BasicAuthConnectionProvider extends BasicAuthenticationConnectionProvider implements IConnectionProviderValidate {
  /**
   * Injected expression language handed to validateConn, where it evaluates the "#[payload !=
   * null]" check.
   */
  @Inject
  private ExpressionLanguage expressionLanguage;

  @DisplayName("Base Uri")
  @Summary("Parameter base URI, each instance/tenant gets its own")
  @Parameter
  @Optional
  private String baseUri;

  @Override
  public String getBaseUri() {
    // Returns null when the optional parameter is not set.
    return baseUri;
  }

  @ParameterGroup(name = "tls")
  private OptionalTlsParameterGroup tlsConfig;

  @Override
  public java.util.Optional<TlsParameterGroup> getTlsConfig() {
    // ofNullable turns an unset TLS group into an empty Optional instead of throwing.
    return java.util.Optional.ofNullable(tlsConfig);
  }

  @Override
  public ConnectionValidationResult validate(RestConnection restConnection) {
    // Delegates to the interface default so that this provider and the unsecured one run the same
    // check.
    return validateConn(restConnection, expressionLanguage);
  }
}
