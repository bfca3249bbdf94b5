/*
 * Connector implementation that maps an authentication reference to a connection description from
 * Executables. It wraps that description in a FlowConnection that shares this connector's
 * interpreter, executables and developer name.
 */
package com.garletia.connectivity.flow.internal.connector;

import com.garletia.connectivity.flow.internal.executables.Executables;
import com.garletia.connectivity.linkweave.api.connector.AuthenticationReference;
import com.garletia.connectivity.linkweave.api.connector.Connection;
import com.garletia.connectivity.linkweave.api.connector.Connector;
import com.garletia.connectivity.linkweave.api.interpreter.ModelInterpreter;

import java.util.Map;
import java.util.Optional;

class FlowConnector implements Connector {

  private final ModelInterpreter modelInterpreter;
  private final Executables executables;
  private final String connectionDeveloperName;

  FlowConnector(Executables executables, ModelInterpreter modelInterpreter, String connectionDeveloperName) {
    this.executables = executables;
    this.modelInterpreter = modelInterpreter;
    this.connectionDeveloperName = connectionDeveloperName;
  }

  @Override
  public Optional<Connection> getConnection(AuthenticationReference authenticationReference,
                                            Map<String, Object> connectionInfo) {
    // A reference with no matching description gives an empty result instead of an error.
    var connectionDescriptionOptional = executables.getConnection(authenticationReference);
    if (connectionDescriptionOptional.isEmpty()) {
      return Optional.empty();
    }
    var connectionDescription = connectionDescriptionOptional.get();
    var baseConnectionInfo = connectionDescription.getBaseConnectionInfo();
    // Caller-supplied entries overwrite base entries with the same key, so a base default can be
    // overridden on each call.
    baseConnectionInfo.putAll(connectionInfo);

    return Optional.of(new FlowConnection(modelInterpreter, connectionDescription, baseConnectionInfo, executables,
                                          connectionDeveloperName));
  }
}
