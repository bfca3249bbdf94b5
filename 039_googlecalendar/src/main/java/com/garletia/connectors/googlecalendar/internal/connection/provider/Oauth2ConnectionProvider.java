/*
 * Declares the OAuth 2.0 authorization-code connection used to reach the calendar API, leaving
 * token handling to the inherited base provider. Configuration supplies an optional base URI and
 * an optional TLS group, and the two getters hand them back to that base class.
 */
package com.garletia.connectors.googlecalendar.internal.connection.provider;

import com.garletia.connectivity.rest.commons.api.connection.OptionalTlsParameterGroup;
import com.garletia.connectivity.rest.commons.api.connection.TlsParameterGroup;
import com.garletia.connectivity.rest.commons.api.connection.oauth.BaseAuthorizationCodeConnectionProvider;

import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.connectivity.oauth.AuthorizationCode;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.connectivity.NoConnectivityTest;

/**
 * The authorization and token endpoints are fixed to Google's accounts service; the default scopes
 * are a space-separated list covering calendars, events and settings, with both full and read-only
 * grants.
 */
@Alias("oauth2")
@DisplayName("Oauth2 Connection Provider")
@AuthorizationCode(accessTokenUrl = "https://accounts.google.com/o/oauth2/token",
    authorizationUrl = "https://accounts.google.com/o/oauth2/auth",
    defaultScopes = "https://www.googleapis.com/auth/calendar https://www.googleapis.com/auth/calendar.events https://www.googleapis.com/auth/calendar.events.readonly https://www.googleapis.com/auth/calendar.readonly https://www.googleapis.com/auth/calendar.settings.readonly")
public class Oauth2ConnectionProvider extends BaseAuthorizationCodeConnectionProvider implements NoConnectivityTest {

  /**
   * Falls back to the v3 calendar endpoint when left unset, so getBaseUri returns that default
   * rather than null.
   */
  @DisplayName("Base Uri")
  @Summary("Parameter base URI, each instance/tenant gets its own")
  @Parameter
  @Optional(defaultValue = "https://www.googleapis.com/calendar/v3")
  private String baseUri;

  @Override
  public String getBaseUri() {
    return baseUri;
  }

  @ParameterGroup(name = "tls")
  private OptionalTlsParameterGroup tlsConfig;

  @Override
  public java.util.Optional<TlsParameterGroup> getTlsConfig() {
    // ofNullable gives an empty Optional when no TLS group was configured, instead of a null
    // reference.
    return java.util.Optional.ofNullable(tlsConfig);
  }

}
