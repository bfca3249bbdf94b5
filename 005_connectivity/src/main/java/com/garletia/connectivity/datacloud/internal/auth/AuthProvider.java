/*
 * Obtains an OAuth2 token with one blocking HTTP call per getToken invocation. Subclasses supply
 * the grant type, the request body and the HttpRequest; this class sends the request on the shared
 * client. It parses a 200 reply into a TokenResponse and turns any other status into an
 * AuthException carrying the OAuth2 error fields. Each outcome inside the try records an
 * AUTH_TOKEN timer and counter tagged with the provider's class name, grant type and success flag,
 * plus an error type on failure. Nothing is cached here, so every call reaches the endpoint.
 */
package com.garletia.connectivity.datacloud.internal.auth;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garletia.connectivity.datacloud.internal.metrics.ConnectorMetricsService;
import com.garletia.connectivity.datacloud.internal.metrics.MetricName;
import com.garletia.connectivity.datacloud.internal.utils.ObjectMappers;
import com.garletia.connectivity.datacloud.internal.utils.SharedHttpClients;

import java.io.IOException;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;

/**
 * Abstract OAuth2 provider implementing the HTTP-based token exchange flow. Concrete classes
 * configure endpoint and body generation.
 */
@Slf4j
public abstract class AuthProvider {

  /** JSON mapper used for request/response serialization. */
  protected final ObjectMapper mapper = ObjectMappers.DEFAULT;
  /** Shared HTTP client instance. */
  protected final HttpClient httpClient;
  /** Request timeout for token calls. */
  protected final Duration requestTimeout = Duration.ofSeconds(30);

  /** JWT-Bearer grant type. */
  protected static final String JWT_BEARER_GRANT = "urn:ietf:params:oauth:grant-type:jwt-bearer";
  /** Refresh-token grant value. */
  protected static final String REFRESH_TOKEN_GRANT = "refresh_token";
  /** Client credentials grant constant. */
  protected static final String CLIENT_CREDENTIALS_GRANT = "client_credentials";

  protected AuthProvider() {
    this.httpClient = SharedHttpClients.getDefault();
  }

  /** Executes the configured grant flow and returns a parsed token response. */
  public TokenResponse getToken() throws AuthException {
    // Used as the auth_provider metric tag; an anonymous subclass would yield an empty string.
    String providerType = this.getClass().getSimpleName();
    // Evaluated before the try, so an exception from getGrantType propagates as is and records no
    // metric.
    final String grantType = getGrantType();
    // Taken before the body is built, so the recorded duration includes building and signing as
    // well as the network round trip.
    long startTime = System.currentTimeMillis();

    try {
      log.debug("Starting OAuth2 {} flow for provider {}", grantType, providerType);

      // Build request body (abstract)
      String requestBody = buildRequestBody();

      // Create HTTP request (abstract)
      HttpRequest request = buildHttpRequest(requestBody);

      // Send token request
      log.debug("Sending token request");
      // Blocks until the response arrives or the request's own timeout expires; network failures
      // surface as IOException and reach the generic catch.
      HttpResponse<String> response =
          httpClient.send(request, HttpResponse.BodyHandlers.ofString());
      log.debug("Received token response status={}", response.statusCode());

      // Parse response
      TokenResponse tokenResponse = handleResponse(response, providerType);

      // Record successful timer
      ConnectorMetricsService.updateTimerAndCounter(
          MetricName.AUTH_TOKEN,
          startTime,
          "auth_provider",
          providerType,
          "grant_type",
          grantType,
          "success",
          "true");

      return tokenResponse;
    } catch (InterruptedException e) {
      // Restores the interrupt flag so code further up still sees the interruption.
      Thread.currentThread().interrupt();
      recordAuthFailureMetric(startTime, providerType, grantType, "interrupted");
      throw new AuthException("Token request was interrupted", e);
    } catch (AuthException e) {
      recordAuthFailureMetric(startTime, providerType, grantType, "auth_error");
      // The AuthException from handleResponse becomes the cause, so the OAuth2 error details are
      // found through getCause rather than in this message.
      throw new AuthException("Token request failed", e);
    } catch (IllegalArgumentException e) {
      // Signals bad configuration, such as the empty token endpoint check in
      // AbstractPrivateKeyJwtProvider.buildHttpRequest.
      log.error("Invalid configuration details for {}", providerType, e);
      recordAuthFailureMetric(startTime, providerType, grantType, "invalid_config");
      throw new AuthException("Invalid authentication configuration", e);
    } catch (Exception e) {
      // Catches the remaining failures, including IOException from send and JSON serialization
      // errors while building the body.
      log.error("Token request exception details for {}", providerType, e);
      recordAuthFailureMetric(startTime, providerType, grantType, "exception");
      throw new AuthException("Failed to obtain access token", e);
    }
  }

  /**
   * Uses the same tags as the success metric plus error_type, which is one of interrupted,
   * auth_error, invalid_config or exception.
   */
  private void recordAuthFailureMetric(
      long startTime, String providerType, String grantType, String errorType) {
    ConnectorMetricsService.updateTimerAndCounter(
        MetricName.AUTH_TOKEN,
        startTime,
        "auth_provider",
        providerType,
        "grant_type",
        grantType,
        "success",
        "false",
        "error_type",
        errorType);
  }

  /** Builds the body for the token request. */
  abstract String buildRequestBody() throws IOException;

  /** Builds the {@link HttpRequest} for the token endpoint. */
  abstract HttpRequest buildHttpRequest(String requestBody);

  // ================================================================================================
  // Response handling
  // ================================================================================================
  private TokenResponse handleResponse(HttpResponse<String> response, String providerType)
      throws AuthException {
    String responseBody = response.body();
    // Only status 200 counts as success; other 2xx codes take the error branch.
    if (response.statusCode() == 200) {

      try {
        final TokenResponse tr = mapper.readValue(responseBody, TokenResponse.class);

        log.info(
            "Successfully obtained access token for {}. Token type: {}, Expires in: {} seconds",
            providerType,
            tr.token_type(),
            tr.expires_in());

        // Thrown inside the try, so it is caught below and rethrown as "Failed to parse token
        // response" with this exception as its cause.
        if (tr.access_token() == null || tr.token_type() == null) {
          throw new AuthException("Token response missing required fields");
        }

        return tr;
      } catch (Exception e) {
        // Logs only the body length, not the body itself.
        log.error(
            "Failed to parse token response for {} - body_length={}",
            providerType,
            responseBody.length());
        throw new AuthException("Failed to parse token response", e);
      }

    } else {
      log.error("Token request failed with status {}", response.statusCode());

      try {
        // Try to parse the error response
        var errorNode = mapper.readTree(responseBody);
        // Missing fields fall back to defaults: a body of {"error":"invalid_grant"} yields "Code:
        // invalid_grant, Description: no description, URI: null".
        String error = errorNode.path("error").asText("unknown");
        String errorDescription = errorNode.path("error_description").asText("no description");
        String errorUri = errorNode.path("error_uri").asText(null);

        throw new AuthException(
            "OAuth2 Error - Code: "
                + error
                + ", Description: "
                + errorDescription
                + ", URI: "
                + errorUri);
      } catch (AuthException e) {
        // Lets the AuthException built above pass unchanged instead of being replaced by the
        // generic branch.
        throw e;
      } catch (Exception e) {
        log.error("Could not parse error response as JSON for {}: {}", providerType, e.getMessage());
        // Reached when the body is not JSON, for example an HTML error page; the message then
        // carries the status and the raw body.
        throw new AuthException(
            "Token request failed with status: " + response.statusCode() + " and error:" + responseBody);
      }
    }
  }

  /** URL-encodes parameters for form posts using UTF-8. */
  protected String urlEncode(String value) {
    // Uses form encoding, so spaces become "+" and "a b&c" encodes to "a+b%26c".
    return URLEncoder.encode(value, StandardCharsets.UTF_8);
  }

  /** Stable identifier that represents the authentication configuration. */
  public abstract String hashValue();

  /**
   * Read at the start of getToken for logs and metric tags.
   */
  protected abstract String getGrantType();

  // ================================================================================================
  // Data classes for JSON response
  // ================================================================================================
  /** OAuth2 token response model. */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public record TokenResponse(
          String access_token,
          @Nullable String token_type,
          Long expires_in,
          @Nullable Long ext_expires_in,
          @Nullable String refresh_token,
          @Nullable String scope) {
  }
}
