/*
 * Builds a JWT-bearer grant: the private key signs an RS256 assertion, and that assertion is sent
 * as JSON together with the jwt-bearer grant type. aud takes the second superclass argument, the
 * slot ClientCredentialsJwtProvider fills with tokenEndpoint. The payload carries iss, sub, scope,
 * aud, iat and an exp one hour later. tokenSubject is optional and falls back to the issuer.
 */
package com.garletia.connectivity.datacloud.internal.auth;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Map;
import java.util.UUID;

import lombok.Builder;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Slf4j
public class JwtBearerGrantProvider extends AbstractPrivateKeyJwtProvider {
    private final String scope;
    private final String aud;
    private final String iss;
    private final String tokenSubject;

    @Builder
    public JwtBearerGrantProvider(
            String privateKey,
            String scope,
            String aud,
            String iss,
            String tokenSubject) {
        // The key is sanitized and parsed before any field check, so a bad key fails first. aud
        // also reaches the superclass before its own blank check below.
        super(parsePrivateKeyFromBase64(sanitizePrivateKey(privateKey)), aud);

        if (StringUtils.isBlank(scope)) {
            throw new IllegalArgumentException("Scope cannot be null or empty");
        }
        if (StringUtils.isBlank(iss)) {
            throw new IllegalArgumentException("Issuer (iss) cannot be null or empty");
        }
        if (StringUtils.isBlank(aud)) {
            throw new IllegalArgumentException("Audience (aud) cannot be null or empty");
        }

        // tokenSubject is stored unchecked, because buildJwtPayload substitutes iss whenever it is
        // blank.
        this.scope = scope;
        this.aud = aud;
        this.iss = iss;
        this.tokenSubject = tokenSubject;
    }

    @Override
    protected String getGrantType() {
        return "urn:ietf:params:oauth:grant-type:jwt-bearer";
    }

    @Override
    protected String getContentType() {
        return "application/json";
    }

    @Override
    protected Map<String, Object> buildJwtPayload() {
        // exp is iat plus 3600 seconds. For example, now = 1000 gives iat 1000 and exp 4600.
        long now = Instant.now().getEpochSecond();

        // JWT payload; subject falls back to the issuer when blank
        return Map.of(
                "iss", iss,
                "sub", StringUtils.defaultIfBlank(tokenSubject, iss),
                "scope", scope,
                "aud", aud,
                "iat", now,
                "exp", now + 3600
        );
    }

    @Override
    protected Map<String, String> buildJwtHeader() {
        // Unlike the client-credentials JWT header, this one carries no x5t thumbprint.
        return Map.of("alg", "RS256", "typ", "JWT");
    }

    /**
     * The result looks like {"grant_type":"urn:...:jwt-bearer","assertion":"<jwt>"}. It matches
     * the application/json content type above, and because Map.of has no fixed iteration order,
     * the key order may vary.
     */
    @Override
    protected String buildJWTRequestBody(String jwtToken) throws JsonProcessingException {
        // JSON request body
        Map<Object, Object> requestBody = Map.of(
                "grant_type", getGrantType(),
                "assertion", jwtToken
        );



        // Convert to JSON
        return mapper.writeValueAsString(requestBody);
    }

    @Override
    public String hashValue() {
        // The hash uses the raw tokenSubject rather than the iss fallback, so a null subject and
        // an empty subject give different hashes.
        return UUID.nameUUIDFromBytes(String.format("%s:%s:%s:%s:%s", privateKey, scope, aud, iss, tokenSubject).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
