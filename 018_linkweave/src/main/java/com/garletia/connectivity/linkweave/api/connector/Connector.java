package com.garletia.connectivity.linkweave.api.connector;

import java.util.Map;
import java.util.Optional;

/**
 * A connector ready to run: it opens connections.
 */
public interface Connector {

  /** The connection authenticating as referenced, with the given connection info; empty if the connector has none. */
  Optional<Connection> getConnection(AuthenticationReference authenticationReference, Map<String, Object> connectionInfo);
}
