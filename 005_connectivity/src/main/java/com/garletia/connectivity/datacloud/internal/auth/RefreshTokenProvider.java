package com.garletia.connectivity.datacloud.internal.auth;

import com.garletia.connectivity.datacloud.internal.metrics.ConnectorMetricsService;
import com.garletia.connectivity.datacloud.internal.metrics.MetricName;
import com.salesforce.dataconnectors.api.service.ConnectorServicesProvider;
import com.salesforce.dataconnectors.api.service.oauth.OAuthResponse;

import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;

/**
 * Provider for handling refresh token flows in DataCloud authentication.
 * Obtains access tokens by calling initiateRefreshAndGetAccessToken() on the
 * OAuth service; the request body and HTTP request builders are not supported.
 */
@Slf4j
@Builder
@AllArgsConstructor
public class RefreshTokenProvider extends AuthProvider {
    private final String refreshToken;
    private static final String PROVIDER_NAME = "RefreshTokenProvider";

    @Override
    String buildRequestBody() {
        // Not used: getToken() is overridden to call the OAuth service directly, so no request is
        // built here.
        throw new UnsupportedOperationException("This operation is not supported.");
    }

    /**
     * Any failure reaches the caller as AuthException. Unexpected exceptions are wrapped with
     * their cause kept.
     */
    @Override
    public TokenResponse getToken() throws AuthException {
        long startTime = System.currentTimeMillis();

        try {

            log.debug("Invoking 'initiateRefreshAndGetAccessToken' from OAuth service");

            // Get the refreshed access token from the OAuth service
            OAuthResponse authResponse = ConnectorServicesProvider.getOAuthService().initiateRefreshAndGetAccessToken();
            Map<OAuthResponse.OAuthTokenType, Object> tokenResponse = authResponse.getOauthTokens();
            Object accessToken = tokenResponse.get(OAuthResponse.OAuthTokenType.ACCESS_TOKEN);
            // The default lifetime is 3300 seconds (55 minutes). It is used when the response has
            // no EXPIRES_IN or it cannot be parsed.
            long expiry = 3300L;
            // A response without an access token is a failure even if the call itself succeeded.
            if (accessToken == null) {
                recordErrorMetric(startTime, "missing_access_token");
                throw new AuthException("Failed to get the access token");
            }

            // Parsing only happens when EXPIRES_IN is present, so an absent value keeps the
            // default without a warning.
            if (tokenResponse.get(OAuthResponse.OAuthTokenType.EXPIRES_IN) != null) {
                expiry = getExpiry(expiry, tokenResponse);
            }

            log.info("Successfully obtained access token.");

            // Record successful token refresh
            ConnectorMetricsService.updateTimerAndCounter(
                MetricName.AUTH_TOKEN,
                startTime,
                "auth_provider", PROVIDER_NAME,
                "grant_type", "refresh_token",
                "success", "true"
            );

            // Return success response
            return new TokenResponse(
                    tokenResponse.get(OAuthResponse.OAuthTokenType.ACCESS_TOKEN).toString(),
                    null, // refresh token not returned
                    expiry, // expiry in seconds, 3300 unless provided
                    null,
                    null,
                    null
            );

        } catch (AuthException e) {
            // Record token refresh failure
            recordErrorMetric(startTime, "auth_error");
            throw e;
        } catch (Exception e) {
            // Full stack trace for debugging
            log.error("RefreshTokenProvider exception details", e);

            // Record token refresh failure
            recordErrorMetric(startTime, "exception");
            throw new AuthException("Failed to refresh access token", e);
        }
    }

    /**
     * Returns the parsed EXPIRES_IN, e.g. "7200" gives 7200. Non-integer text such as "3600.0" or
     * "abc" keeps the passed default and logs a warning.
     */
    private static long getExpiry(long expiry, Map<OAuthResponse.OAuthTokenType, Object> tokenResponse) {
        try {
            // Parse 'expires_in'; keeps the given default if it is not a number
            expiry = Long.parseLong(tokenResponse.get(
                OAuthResponse.OAuthTokenType.EXPIRES_IN).toString());
        } catch (Exception e) {
            log.warn("Error parsing expiry time for RefreshTokenProvider, using default={}s: {}", expiry, e.getMessage());
        }
        return expiry;
    }

    /**
     * Helper method to record error metrics with consistent parameters.
     */
    private void recordErrorMetric(long startTime, @Nullable String errorType) {
        ConnectorMetricsService.updateTimerAndCounter(
            MetricName.AUTH_TOKEN,
            startTime,
            "auth_provider", PROVIDER_NAME,
            "grant_type", "refresh_token",
            "success", "false",
            "error_type", errorType
        );
    }

    @Override
    HttpRequest buildHttpRequest(String requestBody) {
        throw new UnsupportedOperationException("This operation is not supported.");
    }

    @Override
    public String hashValue() {
        // The hash depends only on the refresh token, so providers with the same token hash alike.
        return UUID.nameUUIDFromBytes(refreshToken.getBytes(StandardCharsets.UTF_8)).toString();
    }

    @Override
    protected String getGrantType() {
        return "refresh_token";
    }
}
