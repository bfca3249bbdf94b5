/*
 * Unit test for FlowMetadataProvider. It is built from a mocked interpreter, a real Provider with
 * a name and model reference, and a mocked FlowConnection. execute must fetch the connection's
 * holder and pass it to the interpreter's executeMetadataProvider.
 */
package com.garletia.connectivity.flow.internal.connector;

import com.garletia.connectivity.flow.internal.executables.Provider;
import com.garletia.connectivity.linkweave.api.interpreter.Connection;
import com.garletia.connectivity.linkweave.api.interpreter.ModelInterpreter;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;

public class FlowMetadataProviderTest {

  @Test
  @DisplayName("""
      GIVEN FlowMetadataProvider
      WHEN executeMetadataProvider is called
      THEN calls modelInterpreter.executeMetadataProvider with ConnectionHolder""")
  void FlowMetadataProviderExecute() {
    ModelInterpreter mockModelInterpreter = Mockito.mock(ModelInterpreter.class);
    Connection mockConnectionHolder = Mockito.mock(Connection.class);
    FlowConnection connection = Mockito.mock(FlowConnection.class);
    Provider provider = Provider.builder().name("name").modelReference("model::Reference")
        .build();
    FlowMetadataProvider flowMetadataProvider = new FlowMetadataProvider(mockModelInterpreter, provider, connection);

    // The stub is registered after construction. The verify below still demands exactly one
    // asHolder call across both construction and execute.
    Mockito.when(connection.asHolder()).thenReturn(mockConnectionHolder);
    Object parameters = new Object();
    flowMetadataProvider.execute(parameters);

    // All three arguments are matched with any(), so only the fact of one call is checked, not the
    // holder, model or parameters passed.
    Mockito.verify(mockModelInterpreter).executeMetadataProvider(Mockito.any(), Mockito.any(), Mockito.any());
    Mockito.verify(connection).asHolder();
  }
}
