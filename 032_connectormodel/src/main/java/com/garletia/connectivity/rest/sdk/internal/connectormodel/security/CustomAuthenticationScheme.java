package com.garletia.connectivity.rest.sdk.internal.connectormodel.security;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.Parameter;
import java.util.List;
import java.util.Optional;

/**
 * A security scheme the descriptor declares itself, with its own parameters or class.
 */
public class CustomAuthenticationScheme extends ConnectorSecurityScheme {

  private final String fqn;

  public CustomAuthenticationScheme(String displayName, String alias, List<Parameter> customQueryParams, List<Parameter> customHeaders, TestConnectionConfig testConnectionConfig, boolean refined, String fqn) {
    super(SecuritySchemeType.CUSTOM_AUTHENTICATION, displayName, alias, testConnectionConfig, refined);
    this.queryParameters.addAll(customQueryParams);
    this.headers.addAll(customHeaders);
    this.fqn = fqn;
  }

  /** The class that implements the scheme, if the descriptor names one. */
  public Optional<String> getFqn() {
    return Optional.ofNullable(fqn);
  }
}
