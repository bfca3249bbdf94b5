package com.garletia.connectivity.datacloud.internal.auth;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Map;
import java.util.UUID;

import lombok.Builder;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

/**
 * Client-credentials grant that authenticates with an RS256-signed JWT client assertion instead of
 * a client secret. The certificate is identified through the x5t header.
 */
@Slf4j
public class ClientCredentialsJwtProvider extends AbstractPrivateKeyJwtProvider {
    private final String clientId;
    private final String scope;
    private final String thumbprint;

    @Builder
    public ClientCredentialsJwtProvider(String privateKey,
                                        String tokenEndpoint,
                                        String clientId,
                                        String scope,
                                        String thumbprint) {
        // The private key is parsed first because the super call must come first. A bad key
        // therefore fails before the client ID, scope and thumbprint checks run.
        super(parsePrivateKeyFromBase64(sanitizePrivateKey(privateKey)), tokenEndpoint);
        
        if (StringUtils.isBlank(clientId)) {
            throw new IllegalArgumentException("Client ID cannot be null or empty");
        }
        if (StringUtils.isBlank(scope)) {
            throw new IllegalArgumentException("Scope cannot be null or empty");
        }
        // Only blankness is checked here. Invalid hex or odd length in the thumbprint surfaces
        // later, when the JWT header is built.
        if (StringUtils.isBlank(thumbprint)) {
            throw new IllegalArgumentException("Thumbprint cannot be null or empty");
        }
        
        this.clientId = clientId;
        this.scope = scope;
        this.thumbprint = thumbprint;
    }

    @Override
    protected String getGrantType() {
        return "client_credentials";
    }

    @Override
    protected String getContentType() {
        return "application/x-www-form-urlencoded";
    }

    @Override
    protected Map<String, Object> buildJwtPayload() {
        // Epoch seconds. The assertion is valid for one hour from creation (exp = now + 3600), and
        // a fresh random jti makes every assertion unique.
        long now = Instant.now().getEpochSecond();

        // JWT payload
        return Map.of(
                "aud", tokenEndpoint,
                "iss", clientId,
                "sub", clientId,
                "jti", UUID.randomUUID().toString(),
                "nbf", now,
                "exp", now + 3600
        );
    }

    @Override
    protected Map<String, String> buildJwtHeader() {
        // The x5t value is recomputed from the stored hex thumbprint on every header build.
        return Map.of("alg", "RS256", "typ","JWT", "x5t", calculateX5tThumbprint(thumbprint));
    }

    /**
     * Converts a hex string thumbprint to Base64 URL-safe format for the JWT x5t header.
     * 
     * @param hexThumbprint hex string representation of the certificate thumbprint
     * @return Base64 URL-safe encoded string suitable for JWT x5t header
     * @throws IllegalArgumentException if the hex thumbprint is invalid
     * @throws RuntimeException if the encoding process fails
     */
    private String calculateX5tThumbprint(String hexThumbprint) {
        if (StringUtils.isBlank(hexThumbprint)) {
            throw new IllegalArgumentException("Hex thumbprint cannot be null, empty, or whitespace");
        }
        
        // Normalize the hex string (lowercase, no whitespace)
        String normalizedHex = hexThumbprint.toLowerCase().replaceAll("\\s+", "");

        if (!isValidHexString(normalizedHex)) {
            throw new IllegalArgumentException("Hex thumbprint contains invalid characters. Only hexadecimal digits (0-9, a-f) are allowed");
        }

        // Each byte needs two hex digits. "abc" (length 3) is rejected, while "0a1b" yields the
        // two bytes 0x0a and 0x1b.
        if (normalizedHex.length() % 2 != 0) {
            throw new IllegalArgumentException(String.format("Hex thumbprint must have even length, but found length %d", normalizedHex.length()));
        }

        // NumberFormatException extends IllegalArgumentException, so a bad hex pair is rethrown
        // unwrapped. Only other exceptions are wrapped in RuntimeException.
        try {
            // Convert the hex string to bytes
            byte[] thumbprintBytes = hexStringToBytes(normalizedHex);
            
            // Encode the thumbprint bytes using utility method
            return base64UrlEncode(thumbprintBytes);
        } catch (IllegalArgumentException e) {
            // Re-throw validation errors as-is
            throw e;
        } catch (Exception e){
            throw new RuntimeException("Failed to calculate x5t thumbprint from hex string: " + e.getMessage(), e);
        }
    }
    
    /**
     * Validates if a string contains only valid lowercase hexadecimal characters.
     * 
     * @param hexString the string to validate
     * @return true if the string is a valid hex string, false otherwise
     */
    private boolean isValidHexString(String hexString) {
        // Expects input already lowercased; "AB" returns false here.
        if (StringUtils.isBlank(hexString)) {
            return false;
        }
        
        // Check if all characters are valid hex digits (0-9, a-f)
        return hexString.matches("^[0-9a-f]+$");
    }
    
    /**
     * Converts a hex string to a byte array.
     * 
     * @param hexString the hex string to convert (must have even length)
     * @return byte array representation of the hex string
     * @throws IllegalArgumentException if the hex string is invalid
     * @throws NumberFormatException if any hex pair is invalid
     */
    private byte[] hexStringToBytes(String hexString) {
        // Repeats the even-length check so this helper cannot read past the end on the last pair.
        if (hexString.length() % 2 != 0) {
            throw new IllegalArgumentException("Hex string must have even length");
        }
        
        byte[] bytes = new byte[hexString.length() / 2];
        
        for (int i = 0; i < hexString.length(); i += 2) {
            String hexPair = hexString.substring(i, i + 2);
            try {
                // Values above 0x7f wrap to negative bytes, e.g. "ff" parses to 255 and is stored
                // as -1. The bit pattern is what matters.
                bytes[i / 2] = (byte) Integer.parseInt(hexPair, 16);
            } catch (NumberFormatException e) {
                throw new NumberFormatException(String.format("Invalid hex pair '%s' at position %d: %s", hexPair, i, e.getMessage()));
            }
        }
        
        return bytes;
    }

    /**
     * Form-encoded body. Each variable part is URL-encoded, and the assertion type is a fixed
     * literal.
     */
    @Override
    protected String buildJWTRequestBody(String jwtToken) {
        return String.format(
                "client_id=%s&grant_type=%s&client_assertion_type=urn:ietf:params:oauth:client-assertion-type:jwt-bearer&client_assertion=%s&scope=%s",
                urlEncode(clientId),
                urlEncode(this.getGrantType()),
                urlEncode(jwtToken),
                urlEncode(scope));
    }

    @Override
    public String hashValue() {
        // Name-based UUID over the key, client ID, scope and thumbprint. The same inputs always
        // give the same value.
        return UUID.nameUUIDFromBytes(String.format("%s:%s:%s:%s", privateKey, clientId, scope, thumbprint).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
