/*
 * Checks that FlowAuthenticationReference.fromMap reads an authentication type and subtype from a
 * loosely typed map and exposes each one as an Optional. It accepts either the
 * authType/authSubType key pair or the shorter type/subType pair. Missing keys, including a wholly
 * empty map, must yield empty Optionals rather than errors.
 */
package com.garletia.connectivity.flow.internal.connection;

import java.util.Map;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

public class AuthenticationReferenceTest {
  @Test
  @DisplayName("GIVEN a map with authType and authSubType " +
      "WHEN fromMap is called " +
      "THEN returns an AuthenticationReference")
  void testFromMap() {
    // The map is typed String to Object, so fromMap gets its values untyped; this case uses the
    // authType/authSubType spelling for both keys.
    Map<String, Object> authType = Map.of("authType", "apiKey", "authSubType", "http");

    FlowAuthenticationReference authenticationReference = FlowAuthenticationReference.fromMap(authType);

    Assertions.assertEquals("apiKey", authenticationReference.getType().orElseThrow());
    Assertions.assertEquals("http", authenticationReference.getSubType().orElseThrow());
  }

  @Test
  @DisplayName("GIVEN an empty map " +
      "THEN returns an AuthenticationReference with type and subType as Null")
  void testEmptyMap() {
    // Map.of() has no entries, so neither key spelling is present and both getters are expected to
    // return an empty Optional.
    Map<String, Object> authType = Map.of();

    FlowAuthenticationReference authenticationReference = FlowAuthenticationReference.fromMap(authType);

    Assertions.assertTrue(authenticationReference.getType().isEmpty());
    Assertions.assertTrue(authenticationReference.getSubType().isEmpty());
  }

  @Test
  @DisplayName("GIVEN a map with type and subType " +
      "WHEN fromMap is called " +
      "THEN returns an AuthenticationReference")
  void testFromMapTypeAndSubType() {
    // Same values as testFromMap but under the type/subType keys, showing that the shorter
    // spelling feeds the same two getters.
    Map<String, Object> authType = Map.of("type", "apiKey", "subType", "http");

    FlowAuthenticationReference authenticationReference = FlowAuthenticationReference.fromMap(authType);

    Assertions.assertEquals("apiKey", authenticationReference.getType().orElseThrow());
    Assertions.assertEquals("http", authenticationReference.getSubType().orElseThrow());
  }

  @Test
  @DisplayName("GIVEN a map with type and no subType " +
      "WHEN fromMap is called " +
      "THEN returns an AuthenticationReference")
  void testFromMapTypeAndNoSubType() {
    // Only the type key is given; the absent subType must come back as an empty Optional, not as
    // an error or a borrowed value.
    Map<String, Object> authType = Map.of("type", "apiKey");

    FlowAuthenticationReference authenticationReference = FlowAuthenticationReference.fromMap(authType);

    Assertions.assertEquals("apiKey", authenticationReference.getType().orElseThrow());
    Assertions.assertFalse(authenticationReference.getSubType().isPresent());
  }

  @Test
  @DisplayName("GIVEN a map with authType and no authSubType " +
      "WHEN fromMap is called " +
      "THEN returns an AuthenticationReference")
  void testFromMapAuthTypeAndNoAuthSubType() {
    // Mirrors the previous case with the authType spelling, so a missing authSubType is also
    // reported as empty.
    Map<String, Object> authType = Map.of("authType", "apiKey");

    FlowAuthenticationReference authenticationReference = FlowAuthenticationReference.fromMap(authType);

    Assertions.assertEquals("apiKey", authenticationReference.getType().orElseThrow());
    Assertions.assertFalse(authenticationReference.getSubType().isPresent());
  }
}
