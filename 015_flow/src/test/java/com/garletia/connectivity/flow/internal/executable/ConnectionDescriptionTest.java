/*
 * Tests ConnectionDescription, built from an authentication map, a test-connection model
 * reference, a connection model reference and a boolean. One test checks that
 * toConnectionProviderModel carries the authentication type and both references into a
 * BaseConnectionProviderModel. The nested tests check which keys getBaseConnectionInfo returns for
 * each of four authentication types. Only the presence of keys is asserted, never their values.
 */
package com.garletia.connectivity.flow.internal.executable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.connectivity.flow.internal.connection.AuthenticationTypeExtractor;
import com.garletia.connectivity.flow.internal.executables.ConnectionDescription;
import com.garletia.connectivity.linkweave.api.model.connection.BaseConnectionProviderModel;

import java.util.Map;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

public class ConnectionDescriptionTest {

  @Test
  @DisplayName("GIVEN a connection description WHEN call toConnectionProviderModel THEN returns a ConnectionProviderModel")
  void testToConnectionProviderModel() {
    // GIVEN
    ConnectionDescription connectionDescription = new ConnectionDescription(
        Map.of("type", "bearer"),
        "testConnectionModel::Reference",
        "connectionModel::Reference",
        false
    );

    // WHEN
    BaseConnectionProviderModel connectionProviderModel = connectionDescription.toConnectionProviderModel();

    // THEN
    AuthenticationTypeExtractor typeExtractor = AuthenticationTypeExtractor.getFrom(connectionProviderModel.getAuthenticationType());

    // The map's "type" entry becomes the authentication type; the map has no "subType" entry, so
    // the extracted subtype must be null.
    assertEquals("bearer", typeExtractor.getType().name());
    assertNull(typeExtractor.getSubType());
    // The second constructor argument must end up as the test connection's model reference and the
    // third as the provider's own. Swapping them fails these two asserts, and both references are
    // read through Optional.get, which throws if the Optional is empty.
    assertEquals("testConnectionModel::Reference", connectionProviderModel.getTestConnection().getModelReference().get());
    assertEquals("connectionModel::Reference", connectionProviderModel.getModelReference().get());

  }

  /**
   * Each test here builds a description from a different "type" map and checks only that certain
   * keys appear in the returned map.
   */
  @Nested
  public class GetBaseConnectionInfo {

    /**
     * Bearer authentication must produce a "token" key.
     */
    @Test
    @DisplayName("GIVEN a connection description with bearer WHEN call getBaseConnectionInfo THEN returns the correct map")
    void testGetBaseConnectionInfoBearer() {
      // GIVEN
      ConnectionDescription connectionDescription = new ConnectionDescription(
          Map.of("type", "bearer"),
          "testConnectionModelReference",
          "connectionModelReference",
          false
      );

      // WHEN
      var baseConnectionInfo = connectionDescription.getBaseConnectionInfo();

      // THEN
      assertTrue(baseConnectionInfo.containsKey("token"));
    }

    @Test
    @DisplayName("GIVEN a connection description with basic WHEN call getBaseConnectionInfo THEN returns the correct map")
    void testGetBaseConnectionInfoBasic() {
      // GIVEN
      ConnectionDescription connectionDescription = new ConnectionDescription(
          Map.of("type", "basic"),
          "testConnectionModelReference",
          "connectionModelReference",
          false
      );

      // WHEN
      var baseConnectionInfo = connectionDescription.getBaseConnectionInfo();

      // THEN
      assertTrue(baseConnectionInfo.containsKey("username"));
      // Basic authentication must produce both credential keys, not just one.
      assertTrue(baseConnectionInfo.containsKey("password"));
    }

    /**
     * Extra "in" and "name" entries are supplied, but only the "apiKey" key in the result is
     * checked.
     */
    @Test
    @DisplayName("GIVEN a connection description with apiKey WHEN call getBaseConnectionInfo THEN returns the correct map")
    void testGetBaseConnectionInfoApiKey() {
      // GIVEN
      ConnectionDescription connectionDescription = new ConnectionDescription(
          Map.of("type", "apiKey", "in", "header", "name", "X-API-Key"),
          "testConnectionModelReference",
          "connectionModelReference",
          false
      );

      // WHEN
      var baseConnectionInfo = connectionDescription.getBaseConnectionInfo();

      // THEN
      assertTrue(baseConnectionInfo.containsKey("apiKey"));
    }

    /**
     * The oauth2 map also carries "subType" and "tokenUrl". The result must contain "accessToken"
     * and must also keep a "subType" key.
     */
    @Test
    @DisplayName("GIVEN a connection description with oauth2 WHEN call getBaseConnectionInfo THEN returns the correct map")
    void testGetBaseConnectionInfoOAuth2() {
      // GIVEN
      ConnectionDescription connectionDescription = new ConnectionDescription(
          Map.of("type", "oauth2", "subType", "clientCredentials", "tokenUrl", "something"),
          "testConnectionModelReference",
          "connectionModelReference",
          false
      );

      // WHEN
      var baseConnectionInfo = connectionDescription.getBaseConnectionInfo();

      // THEN
      assertTrue(baseConnectionInfo.containsKey("accessToken"));
      assertTrue(baseConnectionInfo.containsKey("subType"));
    }
  }

}
