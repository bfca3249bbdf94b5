/*
 * Checks how AuthenticationTypeExtractor.getFrom reduces three kinds of authentication model to
 * one common pair: a HttpAuthenticationType.Type value and a subtype string. For plain HTTP types,
 * the type and subtype are expected to pass through unchanged, a null subtype included. For API
 * key types, the type is fixed at apiKey and the subtype is the object's first constructor
 * argument. For OAuth2 types, the type is fixed at oauth2 and the subtype is the grant type's enum
 * name.
 */
package com.garletia.connectivity.flow.internal.connection;

import com.garletia.connectivity.linkweave.api.model.connection.ApiKeyHttpAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.HttpAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.oauth.OAuth2AuthenticationType;

import java.util.List;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

public class AuthenticationTypeExtractorTest {

  @Test
  @DisplayName("GIVEN an HttpAuthenticationType with basic type and custom subtype\n" +
      "WHEN getFrom is called\n" +
      "THEN returns extractor with correct type and subtype extracted\n")
  public void httpAuthenticationTypeWithSubtypeExtractsCorrectly() {
    // The basic type and the subtype string are both expected back exactly as given.
    HttpAuthenticationType authenticationType = new HttpAuthenticationType(HttpAuthenticationType.Type.basic, "subtype");

    AuthenticationTypeExtractor extractor = AuthenticationTypeExtractor.getFrom(authenticationType);

    Assertions.assertNotNull(extractor);
    Assertions.assertEquals(HttpAuthenticationType.Type.basic, extractor.getType());
    Assertions.assertEquals("subtype", extractor.getSubType());
  }

  @Test
  @DisplayName("GIVEN an HttpAuthenticationType with bearer type and no subtype\n" +
      "WHEN getFrom is called\n" +
      "THEN returns extractor with correct type and null subtype\n")
  public void httpAuthenticationTypeWithoutSubtypeExtractsCorrectly() {
    // A null subtype is accepted at construction and must come back as null, not as an empty
    // string.
    HttpAuthenticationType authenticationType = new HttpAuthenticationType(HttpAuthenticationType.Type.bearer, null);

    AuthenticationTypeExtractor extractor = AuthenticationTypeExtractor.getFrom(authenticationType);

    Assertions.assertNotNull(extractor);
    Assertions.assertEquals(HttpAuthenticationType.Type.bearer, extractor.getType());
    Assertions.assertNull(extractor.getSubType());
  }

  @Test
  @DisplayName("GIVEN an ApiKeyHttpAuthenticationType with custom type and subtype\n" +
      "WHEN getFrom is called\n" +
      "THEN returns extractor with correct type and subtype extracted\n")
  public void apiKeyHttpAuthenticationTypeExtractsCorrectly() {
    // No Type value is passed in here, yet apiKey is expected as the type. Only the first
    // argument, "apikey", is expected to surface, as the subtype; the In.cookie placement and the
    // key name are not checked.
    ApiKeyHttpAuthenticationType authenticationType = new ApiKeyHttpAuthenticationType("apikey", ApiKeyHttpAuthenticationType.In.cookie, "apiKeyName");

    AuthenticationTypeExtractor extractor = AuthenticationTypeExtractor.getFrom(authenticationType);

    Assertions.assertNotNull(extractor);
    Assertions.assertEquals(HttpAuthenticationType.Type.apiKey, extractor.getType());
    Assertions.assertEquals("apikey", extractor.getSubType());
  }

  @Test
  @DisplayName("GIVEN an OAuth2AuthenticationType with bearer type and oauth subtype\n" +
      "WHEN getFrom is called\n" +
      "THEN returns extractor with correct type and subtype extracted\n")
  public void oAuth2AuthenticationTypeExtractsCorrectly() {
    // The empty string and empty list only fill the remaining constructor slots. The assertions
    // look at the grant type alone, expecting its name(), "implicit", as the subtype and oauth2 as
    // the type.
    OAuth2AuthenticationType authenticationType = new OAuth2AuthenticationType(OAuth2AuthenticationType.GrantType.implicit, OAuth2AuthenticationType.Placement.basicAuth, "", List.of());

    AuthenticationTypeExtractor extractor = AuthenticationTypeExtractor.getFrom(authenticationType);

    Assertions.assertNotNull(extractor);
    Assertions.assertEquals(HttpAuthenticationType.Type.oauth2, extractor.getType());
    Assertions.assertEquals(OAuth2AuthenticationType.GrantType.implicit.name(), extractor.getSubType());
  }

}
