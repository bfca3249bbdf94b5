/*
 * Tests the OAuth2 authentication types: parsing of Placement and GrantType, and the sub-types,
 * equality and null checks of the two grant classes. Placement.fromString maps null to body,
 * accepts exact names and rejects any other value with a message that names it. GrantType matching
 * is case-sensitive. Two different grants are unequal even with the same URLs and scopes, equal
 * arguments give equal values, and nulls for the required arguments throw NullPointerException.
 */
package com.garletia.connectivity.mule.persistence.model.connection.oauth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garletia.connectivity.mule.persistence.model.connection.oauth.OAuth2AuthenticationType.GrantType;
import com.garletia.connectivity.mule.persistence.model.connection.oauth.OAuth2AuthenticationType.Placement;

import java.util.List;

import org.junit.jupiter.api.Test;

class OAuth2AuthenticationTypeTest {

  @Test
  void placementDefaultsToBodyAndRejectsUnknownValues() {
    // A missing placement falls back to body instead of throwing.
    assertEquals(Placement.body, Placement.fromString(null));
    assertEquals(Placement.basicAuth, Placement.fromString("basicAuth"));
    IllegalArgumentException exception = assertThrows(IllegalArgumentException.class, () -> Placement.fromString("header"));
    assertEquals("Unsupported placement of Credentials for OAuth: header", exception.getMessage());
  }

  @Test
  void grantTypeMatchesExactly() {
    assertEquals(GrantType.clientCredentials, GrantType.fromString("clientCredentials"));
    // Differs from a valid name only by its first letter's case, yet is rejected.
    assertThrows(IllegalArgumentException.class, () -> GrantType.fromString("ClientCredentials"));
  }

  @Test
  void grantsWithTheSameUrlsDifferAndNameTheirSubType() {
    var authCode = new OAuth2AuthCodeAuthenticationType(Placement.body, "https://refresh", List.of("read"),
                                                        "https://authorize", "https://token");
    var clientCredentials = new OAuth2ClientCredentialsAuthenticationType(Placement.body, "https://refresh",
                                                                          List.of("read"), "https://token");

    assertEquals("authorizationCode", authCode.getSubType());
    assertEquals("clientCredentials", clientCredentials.getSubType());
    // Unequal even though both share the refresh URL, the scopes and the token URL.
    assertNotEquals(authCode, clientCredentials);
    assertEquals(clientCredentials, new OAuth2ClientCredentialsAuthenticationType(Placement.body, "https://refresh",
                                                                                 List.of("read"), "https://token"));
    // The test does not single out which of the null refresh URL, scopes or token URL triggers the
    // exception.
    assertThrows(NullPointerException.class,
                 () -> new OAuth2ClientCredentialsAuthenticationType(Placement.body, null, null, null));
  }
}
