/*
 * Round-trips each supported AuthenticationType through JSON and back. Gson turns the object into
 * JSON text, the text is parsed into a generic String-to-Object map, and
 * AuthenticationTypeDeserializer.fromMap must rebuild an object equal to the original. The
 * non-OAuth2 and OAuth2 variants sit in separate nested groups, but every test goes through the
 * same helper. So each pass depends on the deserializer choosing the right concrete class from the
 * map alone, and on each type's equals method.
 */
package com.garletia.connectivity.flow.internal.connection;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garletia.connectivity.linkweave.api.model.connection.ApiKeyHttpAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.AuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.HttpAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.oauth.OAuth2AuthCodeAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.oauth.OAuth2AuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.oauth.OAuth2ClientCredentialsAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.oauth.OAuth2ImplicitAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.oauth.OAuth2PasswordAuthenticationType;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

public class AuthenticationTypeSerializerTest {

  /**
   * No type adapters are registered on this builder. Pretty printing only changes whitespace in
   * the JSON and has no effect on the parsed map.
   */
  Gson gson = new GsonBuilder()
      .setPrettyPrinting()
      .create();

  @Nested
  @DisplayName("NOT OAuth2 Serialization and Deserialization")
  class NotOAuth2 {

    @Test
    @DisplayName("GIVEN ApiKeyHttpAuthenticationType WHEN serialize THEN return correct map")
    public void givenApiKeyHttpAuthenticationTypeWhenSerializeThenReturnCorrectMap() {
      // Besides the subtype, the query placement and the key name must survive the trip for
      // equality to hold.
      ApiKeyHttpAuthenticationType authType = new ApiKeyHttpAuthenticationType("subType", ApiKeyHttpAuthenticationType.In.query, "name");

      assertSerializationAndDeserialization(authType);
    }

    @Test
    @DisplayName("GIVEN HttpAuthenticationType WHEN serialize THEN return correct map")
    public void givenHttpAuthenticationTypeWhenSerializeThenReturnCorrectMap() {
      // A Type enum value plus a free-form subtype; the enum travels through the map as its name.
      HttpAuthenticationType authType = new HttpAuthenticationType(HttpAuthenticationType.Type.basic, "subType");

      assertSerializationAndDeserialization(authType);
    }
  }

  @Nested
  @DisplayName("OAuth2 Serialization and Deserialization")
  class OAuth2 {

    @Test
    @DisplayName("GIVEN OAuth2AuthCodeAuthenticationType WHEN serialize THEN return correct map")
    public void givenOAuth2AuthCodeAuthenticationTypeWhenSerializeThenReturnCorrectMap() {
      // The authorization code variant carries both an authorization URL and a token URL, whereas
      // each of the other OAuth2 variants below has only one of them.
      OAuth2AuthCodeAuthenticationType authType = new OAuth2AuthCodeAuthenticationType(OAuth2AuthenticationType.Placement.basicAuth, "refresh.url", List.of("scope1", "scope2"), "authorization.url", "token.url");

      assertSerializationAndDeserialization(authType);
    }

    @Test
    @DisplayName("GIVEN OAuth2ClientCredentialsAuthenticationType WHEN deserialize THEN return correct object")
    public void givenOAuth2ClientCredentialsAuthenticationTypeWhenDeserializeThenReturnCorrectObject() {
      // Takes the same argument shape as the password variant below, so both passing shows fromMap
      // can pick between the two from the map contents.
      OAuth2ClientCredentialsAuthenticationType authType = new OAuth2ClientCredentialsAuthenticationType(OAuth2AuthenticationType.Placement.basicAuth, "refresh.url", List.of("scope1", "scope2"), "token.url");

      assertSerializationAndDeserialization(authType);
    }

    @Test
    @DisplayName("GIVEN OAuth2ImplicitAuthenticationType WHEN deserialize THEN return correct object")
    public void givenOAuth2ImplicitAuthenticationTypeWhenDeserializeThenReturnCorrectObject() {
      OAuth2ImplicitAuthenticationType authType = new OAuth2ImplicitAuthenticationType(OAuth2AuthenticationType.Placement.basicAuth, "refresh.url", List.of("scope1", "scope2"), "authorization.url");

      assertSerializationAndDeserialization(authType);
    }

    @Test
    @DisplayName("GIVEN OAuth2PasswordAuthenticationType WHEN deserialize THEN return correct object")
    public void givenOAuth2PasswordAuthenticationTypeWhenDeserializeThenReturnCorrectObject() {
      OAuth2PasswordAuthenticationType authType = new OAuth2PasswordAuthenticationType(OAuth2AuthenticationType.Placement.basicAuth, "refresh.url", List.of("scope1", "scope2"), "token.url");

      assertSerializationAndDeserialization(authType);
    }
  }


  private void assertSerializationAndDeserialization(AuthenticationType authenticationType) {
    // Gson serializes through the object's runtime class, so fields declared on the concrete
    // subclass end up in the JSON.
    String json = gson.toJson(authenticationType);

    // Parsing into raw Map.class turns nested objects into maps and arrays into lists, so the
    // scopes arrive as a List. The cast is unchecked and relies on the JSON root being an object.
    Map<String, Object> map = (Map<String, Object>) gson.fromJson(json, Map.class);

    // fromMap gets no class hint and must infer the concrete type from the map's entries alone.
    AuthenticationType actualAuthType = AuthenticationTypeDeserializer.fromMap(map);

    // Uses the types' own equals, so every field that equals compares must survive serialization
    // and rebuilding intact.
    Assertions.assertEquals(authenticationType, actualAuthType);
  }

}
