package com.garletia.connectivity.datacloud.internal.auth;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.net.URI;
import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

/**
 * Abstract base class for OAuth 2.0 providers that use private key JWT signing. This class handles
 * JWT creation and signing with RSA private keys. Signs with SHA256withRSA and provides
 * extensibility for service-specific JWT claims.
 */
@Slf4j
public abstract class AbstractPrivateKeyJwtProvider extends AuthProvider {

  protected final PrivateKey privateKey;
  protected final String tokenEndpoint;

  /**
   * Creates a new abstract private key JWT provider
   *
   * @param privateKey the RSA private key for JWT signing
   * @param tokenEndpoint the OAuth 2.0 token endpoint URL
   */
  protected AbstractPrivateKeyJwtProvider(PrivateKey privateKey, String tokenEndpoint) {
    // Fails fast at construction, so a provider never exists without a key and an endpoint.
    super();
    if (privateKey == null) {
      throw new IllegalArgumentException("Private key cannot be null");
    }
    if (StringUtils.isEmpty(tokenEndpoint)) {
      throw new IllegalArgumentException("Token endpoint cannot be null or empty");
    }
    this.privateKey = privateKey;
    this.tokenEndpoint = tokenEndpoint;
  }

  /** {@inheritDoc} */
  @Override
  protected abstract String getGrantType();

  /**
   * Returns the Content-Type of the token request.
   *
   * @return the content type header value
   */
  protected abstract String getContentType();

  /**
   * Builds the JWT payload for the grant type - this should include scopes, etc.
   *
   * @return JWT payload claims
   */
  protected abstract Map<String, Object> buildJwtPayload();

  /**
   * Builds the JWT header with appropriate algorithm and type.
   */
  protected abstract Map<String, String> buildJwtHeader();

  /**
   * Builds the complete JWT body assertion to match the provider's specification.
   *
   * @param jwtToken the base64url encoded JWT token string
   * @return Formatted JWT body assertion
   */
  protected abstract String buildJWTRequestBody(String jwtToken) throws JsonProcessingException;

  /**
   * Creates a signed JWT for the specific grant type
   *
   * @return the complete JWT string (header.payload.signature)
   */
  protected final String createJWT() throws JsonProcessingException {
    // Build header and payload
    Map<String, String> header = buildJwtHeader();
    // Header and payload are built again on every call, so each token request carries a newly
    // signed assertion.
    Map<String, Object> payload = buildJwtPayload();

    // Encode header and payload
    String headerJson = mapper.writeValueAsString(header);
    String payloadJson = mapper.writeValueAsString(payload);

    // JWT parts are base64url without '=' padding: 4 bytes encode to 6 characters instead of 8.
    String encodedHeader = base64UrlEncode(headerJson.getBytes(StandardCharsets.UTF_8));
    String encodedPayload = base64UrlEncode(payloadJson.getBytes(StandardCharsets.UTF_8));

    // Create signature input
    String signatureInput = encodedHeader + "." + encodedPayload;

    // Sign the JWT
    byte[] signatureBytes = signJwt(signatureInput, privateKey);

    // Base64url encode the signature
    String encodedSignature = base64UrlEncode(signatureBytes);

    // Return complete JWT
    return signatureInput + "." + encodedSignature;
  }

  /** {@inheritDoc}  Uses provider-specific grant type format with signed JWT */
  @Override
  String buildRequestBody() throws JsonProcessingException {
    log.debug("Building request body with grant_type={}", getGrantType());
    String jwtToken = createJWT();
    return buildJWTRequestBody(jwtToken);
  }

  /** {@inheritDoc} */
  @Override
  HttpRequest buildHttpRequest(String requestBody) {
    // A null or empty body is sent as an empty POST instead of failing. A malformed endpoint makes
    // URI.create throw IllegalArgumentException, which getToken reports as invalid_config.
    if (StringUtils.isEmpty(tokenEndpoint)) {
      throw new IllegalArgumentException("Token endpoint cannot be null or empty for HTTP request");
    }

    // Create request body publisher, handling null/empty request bodies
    HttpRequest.BodyPublisher bodyPublisher =
        HttpRequest.BodyPublishers.ofString(StringUtils.isEmpty(requestBody) ? "" : requestBody);

    return HttpRequest.newBuilder()
        .uri(URI.create(tokenEndpoint))
        .timeout(requestTimeout)
        .header("Content-Type", getContentType())
        .header("Accept", "application/json")
        .POST(bodyPublisher)
        .build();
  }

  /**
   * Signs the JWT using SHA256withRSA
   *
   * @param signatureInput the string to sign (header.payload)
   * @param privateKey the RSA private key
   * @return the signature bytes
   */
  protected byte[] signJwt(String signatureInput, PrivateKey privateKey) {
    try {
      // SHA256withRSA is the JWS "RS256" algorithm, so buildJwtHeader must declare RS256 for the
      // signature to verify.
      Signature signature = Signature.getInstance("SHA256withRSA");
      signature.initSign(privateKey);
      signature.update(signatureInput.getBytes(StandardCharsets.UTF_8));
      return signature.sign();
    } catch (Exception e) {
      // A missing algorithm, a non-RSA key or a signing error is rethrown unchecked. getToken then
      // records it with error_type "exception".
      throw new RuntimeException(e);
    }
  }

  /**
   * Base64url encodes the data without padding
   *
   * @param data the data to encode
   * @return base64url encoded string
   */
  protected String base64UrlEncode(byte[] data) {
    return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
  }

  /**
   * Sanitizes a private key string by removing PEM headers, footers, and whitespace.
   *
   * @param privateKeyString the raw private key string that may contain PEM formatting
   * @return sanitized private key string ready for base64 decoding
   * @throws IllegalArgumentException if the private key string is null or empty
   */
  protected static String sanitizePrivateKey(String privateKeyString) {
    if (StringUtils.isBlank(privateKeyString)) {
      throw new IllegalArgumentException("Private key cannot be null, empty, or whitespace");
    }

    // Any PEM label ending in KEY is stripped, including "RSA PRIVATE KEY". The body is still
    // parsed as PKCS#8, so a PKCS#1 body fails in parsePrivateKeyFromBase64. Literal "\n" text
    // from single-line config values is removed as well as real line breaks.
    return privateKeyString
        .replaceAll("-----(BEGIN|END).*?KEY-----", "") // Remove PEM headers/footers
        .replaceAll("\\\\n|\\\\r|\\\\t", "") // Remove literal escape sequences
        .replaceAll("\\s+", "") // Remove all whitespace characters
        .trim(); // Remove leading/trailing whitespace
  }

  /**
   * Parses a base64-encoded private key string into a PrivateKey object. Assumes the key is in
   * PKCS#8 format and uses RSA algorithm.
   *
   * @param sanitizedBase64Key the base64-encoded private key string (already sanitized)
   * @return PrivateKey object
   * @throws RuntimeException if the private key cannot be parsed or is invalid
   */
  protected static PrivateKey parsePrivateKeyFromBase64(String sanitizedBase64Key) {
    // Uses the basic decoder, not the URL or MIME one, so whitespace, '-' or '_' left in the input
    // throws IllegalArgumentException.
    try {
      // Decode base64 string to get DER-encoded private key bytes
      byte[] keyBytes = Base64.getDecoder().decode(sanitizedBase64Key);

      // Create PKCS8EncodedKeySpec from the decoded bytes
      PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);

      // Generate RSA private key using KeyFactory
      KeyFactory keyFactory = KeyFactory.getInstance("RSA");
      return keyFactory.generatePrivate(keySpec);

    } catch (IllegalArgumentException e) {
      throw new IllegalArgumentException(
          "Invalid base64 encoded private key: " + e.getMessage(), e);
    } catch (Exception e) {
      // Covers key specs that are not PKCS#8 RSA, which are reported as InvalidKeySpecException.
      throw new RuntimeException("Failed to parse private key: " + e.getMessage(), e);
    }
  }
}
