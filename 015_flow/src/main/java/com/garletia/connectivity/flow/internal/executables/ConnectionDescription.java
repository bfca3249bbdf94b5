/*
 * Describes one connection as a raw authentication-type map plus two model references, and turns
 * it into a linkweave connection provider model or a credentials template. Both methods
 * deserialize the map through AuthenticationTypeDeserializer on every call, so neither keeps any
 * derived state.
 */
package com.garletia.connectivity.flow.internal.executables;

import com.garletia.connectivity.flow.internal.connection.AuthenticationTypeDeserializer;
import com.garletia.connectivity.flow.internal.connection.AuthenticationTypeExtractor;
import com.garletia.connectivity.linkweave.api.model.connection.BaseConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

@Value
@Builder
@AllArgsConstructor
public class ConnectionDescription {
  /**
   * Holds the authentication type in generic map form, as ExecutablesFactory produces it through a
   * Gson round trip.
   */
  Map<String, Object> authenticationType;
  String testConnectionModelReference;
  String connectionModelReference;
  boolean hasExtensions;

  public BaseConnectionProviderModel toConnectionProviderModel() {
    return new BaseConnectionProviderModel.Builder()
        .authenticationType(AuthenticationTypeDeserializer.fromMap(authenticationType))
        .withModelReference(connectionModelReference)
        .testConnection(
            new TestConnectionModel.Builder()
                .withModelReference(testConnectionModelReference)
                .build())
        .hasExtensions(hasExtensions)
        .build();
  }

  /**
   * Returns the credential keys for the extracted authentication type, each set to an empty
   * string. For example, basic yields username and password both equal to "", and oauth2 yields
   * accessToken equal to "" plus the extractor's subType.
   */
  public Map<String, Object> getBaseConnectionInfo() {
    var authType = AuthenticationTypeDeserializer.fromMap(authenticationType);
    var extractor = AuthenticationTypeExtractor.getFrom(authType);
    Map<String, Object> connectionInfo = new HashMap<>();
    switch (extractor.getType()) {
      case basic -> {
        connectionInfo.put("username", "");
        connectionInfo.put("password", "");
      }
      case bearer -> {
        connectionInfo.put("token", "");
      }
      case apiKey -> {
        connectionInfo.put("apiKey", "");
      }
      case oauth2 -> {
        connectionInfo.put("accessToken", "");
        connectionInfo.put("subType", extractor.getSubType());
      }
      // Any other type gives an empty map.
      default -> {
      }
    }
    return connectionInfo;
  }
}
