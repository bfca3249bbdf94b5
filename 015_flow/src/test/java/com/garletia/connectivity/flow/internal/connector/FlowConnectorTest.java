/*
 * Unit test for FlowConnector.getConnection. The authentication reference goes to
 * Executables.getConnection to find a ConnectionDescription, whose base connection info is
 * combined with the caller's info into a FlowConnection. The interpreter and Executables are
 * mocks, and only the presence and type of the result are asserted.
 */
package com.garletia.connectivity.flow.internal.connector;

import com.garletia.connectivity.flow.internal.connection.FlowAuthenticationReference;
import com.garletia.connectivity.flow.internal.executables.ConnectionDescription;
import com.garletia.connectivity.flow.internal.executables.Executables;
import com.garletia.connectivity.linkweave.api.connector.Connection;
import com.garletia.connectivity.linkweave.api.interpreter.ModelInterpreter;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;

public class FlowConnectorTest {

  @Nested
  @DisplayName("Connection Management")
  class ConnectionManagement {

    @Test
    @DisplayName("""
        GIVEN a FlowConnector
        WHEN getConnection is called with authType and connectionInfo
        THEN returns Optional containing FlowConnection with merged connection info""")
    void FlowConnectorCallingGetConnection() {
      ModelInterpreter mockModelInterpreter = Mockito.mock(ModelInterpreter.class);
      Executables mockExecutables = Mockito.mock(Executables.class);
      ConnectionDescription mockConnectionDescription = Mockito.mock(ConnectionDescription.class);
      // The bearer reference is parsed from a map in the same shape as the one the provider-model
      // helper in the connection tests uses.
      FlowAuthenticationReference authType = FlowAuthenticationReference.fromMap(Map.of("type", "bearer"));
      Map<String, Object> connectionInfo = Map.of("host", "example.com");
      Map<String, Object> baseConnectionInfo = new HashMap<>(); // Use HashMap to allow modification
      baseConnectionInfo.put("port", "8080");

      // any(FlowAuthenticationReference.class) makes the stub match whatever reference instance
      // the connector passes on, not only authType.
      Mockito.when(mockExecutables.getConnection(Mockito.any(FlowAuthenticationReference.class)))
          .thenReturn(Optional.of(mockConnectionDescription));
      // The base info {"port": "8080"} and the caller's {"host": "example.com"} have no shared
      // keys. The assertions below check only presence and type, not the merged contents.
      Mockito.when(mockConnectionDescription.getBaseConnectionInfo()).thenReturn(baseConnectionInfo);

      FlowConnector flowConnector = new FlowConnector(mockExecutables, mockModelInterpreter, "connection");

      Optional<Connection> result = flowConnector.getConnection(authType, connectionInfo);

      Assertions.assertTrue(result.isPresent());
      Assertions.assertInstanceOf(FlowConnection.class, result.get());
    }

  }

}
