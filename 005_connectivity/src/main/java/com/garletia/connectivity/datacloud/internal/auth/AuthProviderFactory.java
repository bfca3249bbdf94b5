/*
 * Turns a map of connection attributes into an AuthProvider, or null, by reading "protocolType"
 * and choosing one of four builders. Each builder case copies named attributes into the builder,
 * and a missing attribute becomes an empty string. Checks on those values happen inside each
 * provider's constructor when build() runs. The "OAUTH" case hands off to
 * createOAuthRefreshTokenProvider, which reads the current operation type from ExecutionContext. A
 * null result can mean either an unknown protocol type or a test-connection run.
 */
package com.garletia.connectivity.datacloud.internal.auth;

import com.garletia.connectivity.datacloud.api.model.OperationType;
import com.garletia.connectivity.datacloud.internal.context.ExecutionContext;

import java.util.Map;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;

@Slf4j
public class AuthProviderFactory {

    private AuthProviderFactory() {
        // Private constructor to prevent instantiation
    }

    // Connection attribute keys
    private static final String PROVIDER_TYPE_KEY = "providerType";
    private static final String REFRESH_TOKEN_KEY = "refreshToken";

    public static @Nullable AuthProvider getAuthProvider(Map<String, Object> connectionAttributes) {
        // Upper-casing lets "jwt_bearer" match the "JWT_BEARER" case. A missing or null
        // "protocolType" becomes "", which reaches the default branch and yields null.
        String protocolType = Optional.ofNullable(connectionAttributes.get("protocolType"))
                        .map(Object::toString)
                        .map(String::toUpperCase)
                        .orElse("");
        // Read here only for the log line; createOAuthRefreshTokenProvider reads the operation
        // type again on its own.
        OperationType operationType = ExecutionContext.getOperationType();

        log.debug("Creating AuthProvider - Protocol: {}, Operation: {}", protocolType, operationType);

        return switch (protocolType) {
            // The private key comes from "jwtCertificate" and the subject from the snake_case key
            // "token_subject". A blank scope, iss or aud makes build() throw
            // IllegalArgumentException from the JwtBearerGrantProvider constructor.
            case "JWT_BEARER" -> JwtBearerGrantProvider.builder()
                    .privateKey(connectionAttributes.getOrDefault("jwtCertificate", "").toString())
                    .scope(connectionAttributes.getOrDefault("scope", "").toString())
                    .aud(connectionAttributes.getOrDefault("aud", "").toString())
                    .iss(connectionAttributes.getOrDefault("iss", "").toString())
                    .tokenSubject(connectionAttributes.getOrDefault("token_subject", "").toString())
                    .build();
            // The ClientCredentialsJwtProvider constructor rejects a blank clientId, scope or
            // thumbprint, so the empty-string defaults here turn into IllegalArgumentException.
            case "CC_JWT_BEARER" -> ClientCredentialsJwtProvider.builder()
                    .clientId(connectionAttributes.getOrDefault("clientId", "").toString())
                    .privateKey(connectionAttributes.getOrDefault("privateKey", "").toString())
                    .thumbprint(connectionAttributes.getOrDefault("thumbprint", "").toString())
                    .tokenEndpoint(connectionAttributes.getOrDefault("tokenEndpoint", "").toString())
                    .scope(connectionAttributes.getOrDefault("scope", "").toString())
                    .build();
            // No field is checked when this builder runs. An empty scope or resource is simply
            // left out of the request body later.
            case "OAUTH_CC" -> ClientCredentialsProvider.builder()
                    .clientId(connectionAttributes.getOrDefault("clientId", "").toString())
                    .scope(connectionAttributes.getOrDefault("scope", "").toString())
                    .clientSecret(connectionAttributes.getOrDefault("clientSecret", "").toString())
                    .tokenEndpoint(connectionAttributes.getOrDefault("tokenEndpoint", "").toString())
                    .resource(connectionAttributes.getOrDefault("resource", "").toString())
                    .resourcePrefix(connectionAttributes.getOrDefault("resourcePrefix", "").toString())
                    .build();
            case "OAUTH" -> {
                // providerType is not case-normalized. It only feeds log and exception messages in
                // the OAuth path.
                String providerType = Optional.ofNullable(connectionAttributes.get(PROVIDER_TYPE_KEY))
                                .map(Object::toString)
                                .orElse("");
                yield createOAuthRefreshTokenProvider(providerType, connectionAttributes);
            }
            // Callers must handle null both for an unknown protocol and for a missing
            // "protocolType" attribute.
            default -> null;
        };
    }

    /**
     * Creates the RefreshTokenProvider for OAuth-based flows.
     * In TEST_CONNECTION mode, returns null.
     * In other modes, validates the refresh token and returns a provider for use with initiateRefreshAndGetAccessToken().
     *
     * @param providerType the provider type, used in log and error messages
     * @return a RefreshTokenProvider instance, or null in TEST_CONNECTION mode
     * @throws IllegalArgumentException if required refresh token is missing
     */
    private static @Nullable RefreshTokenProvider createOAuthRefreshTokenProvider(String providerType, Map<String, Object> connectionAttributes) {
        // This is the only input that decides between returning null and building a provider.
        OperationType operationType = ExecutionContext.getOperationType();

        log.debug("Processing OAUTH provider - ProviderType: {}, Operation: {}", providerType, operationType);

        // Skip auth provider creation for TEST_CONNECTION mode
        if (operationType == OperationType.TEST_CONNECTION) {
            log.debug("Skipping RefreshTokenProvider creation for TEST_CONNECTION operation");
            // In TEST_CONNECTION mode no refresh token is required, and the caller receives null
            // just as it would for an unknown protocol.
            return null;
        }

        // Validate refresh token for non-test operations
        String refreshToken = Optional.ofNullable(connectionAttributes.get(REFRESH_TOKEN_KEY))
                .map(Object::toString)
                .filter(token -> !token.trim().isEmpty())
                .orElseThrow(() -> new IllegalArgumentException(
                        "Refresh token is required for " + providerType + " OAuth flow but was not provided or is empty"));

        // The value is trimmed only for the emptiness check. A token of "  abc " passes the check
        // and is passed to the builder with its spaces.
        log.debug("Creating RefreshTokenProvider for provider type {}", providerType);

        return RefreshTokenProvider.builder()
                .refreshToken(refreshToken)
                .build();
    }
}
