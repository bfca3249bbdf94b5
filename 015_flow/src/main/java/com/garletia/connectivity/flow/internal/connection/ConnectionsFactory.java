/*
 * Turns a connector's connection provider models into a Connections value. fromConnectorModel
 * makes two independent passes over the same provider list. One pass asks
 * ConnectionInputTypeInformationFactory for each provider's input type information. The other
 * keeps only HTTP authentication types and flattens each into a small map with type, subType and
 * in keys.
 */
package com.garletia.connectivity.flow.internal.connection;

import com.garletia.connectivity.linkweave.api.model.connection.ApiKeyHttpAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.BaseConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.connection.HttpAuthenticationType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnectionsFactory {

  private final ConnectionInputTypeInformationFactory connectionInputTypeInformationFactory;

  public static ConnectionsFactory create() {
    return new ConnectionsFactory(new ConnectionInputTypeInformationFactory());
  }

  /**
   * Package-private so that a different input type information factory can be supplied; create()
   * wires in the default one.
   */
  ConnectionsFactory(ConnectionInputTypeInformationFactory connectionInputTypeInformationFactory) {
    this.connectionInputTypeInformationFactory = connectionInputTypeInformationFactory;
  }

  /**
   * The first list has one entry per provider, in input order. The second skips providers without
   * HTTP authentication, so for mixed input the two lists can differ in length and their positions
   * need not line up.
   */
  public Connections fromConnectorModel(List<ConnectionProviderModel> connectionProviders) {
    return new Connections(inputTypesInformation(connectionProviders),
                           getAuthListFromConnectorModel(connectionProviders));
  }

  private List<ConnectionInputTypeInformation> inputTypesInformation(List<ConnectionProviderModel> connectionProviders) {
    return connectionProviders
        .stream()
        .map(connectionInputTypeInformationFactory::createConnectionInputTypeInformation)
        .toList();
  }

  private List<Map<String, Object>> getAuthListFromConnectorModel(List<ConnectionProviderModel> connectionProviders) {
    return connectionProviders
        .stream()
        .map(BaseConnectionProviderModel::getAuthenticationType)
        .filter(authType -> authType instanceof HttpAuthenticationType)
        .map(HttpAuthenticationType.class::cast)
        .map(httpAuth -> {
          // A HashMap is used because subType and in may be null, which an immutable Map.of would
          // reject. For an API key type, in holds its placement; for other HTTP types it is null.
          Map<String, Object> authConnectorInfo = new HashMap<>();
          authConnectorInfo.put("type", httpAuth.getType().name());
          authConnectorInfo.put("subType", httpAuth.getSubType().orElse(null));
          authConnectorInfo.put("in",
                                httpAuth instanceof ApiKeyHttpAuthenticationType apiKeyHttpAuth ? apiKeyHttpAuth.getIn()
                                    : null);
          return authConnectorInfo;
        })
        .toList();
  }
}
