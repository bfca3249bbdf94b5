/*
 * Static entry point that builds FlowConnector instances after rejecting null arguments, so a
 * missing argument fails at creation instead of at first use.
 */
package com.garletia.connectivity.flow.internal.connector;

import static java.util.Objects.requireNonNull;

import com.garletia.connectivity.flow.internal.executables.Executables;
import com.garletia.connectivity.linkweave.api.connector.Connector;
import com.garletia.connectivity.linkweave.api.interpreter.ModelInterpreter;

public class ConnectorFactory {

  private ConnectorFactory() {}

  public static Connector create(Executables executables, ModelInterpreter modelInterpreter, String connectionDeveloperName) {
    requireNonNull(executables, "executables");
    requireNonNull(modelInterpreter, "modelInterpreter");
    requireNonNull(connectionDeveloperName, "connectionDeveloperName");
    return new FlowConnector(executables, modelInterpreter, connectionDeveloperName);
  }

  /**
   * Kept for older callers. The platformManagedConnection flag is ignored, because FlowConnection
   * decides per provider whether to use a platform-managed connection.
   */
  @Deprecated
  public static Connector create(Executables executables, ModelInterpreter modelInterpreter, String connectionDeveloperName,
                                 boolean platformManagedConnection) {
    return create(executables, modelInterpreter, connectionDeveloperName);
  }

}
