/*
 * Unit tests for FlowConnection. Each one builds the connection from a mocked ModelInterpreter, a
 * ConnectionDescription, an info map, an Executables mock and the name "connection". The test()
 * call must reach the interpreter's testConnection and nothing else on it. asHolder must yield a
 * FlowPlatformManagedConnection when the description produces a bearer-authenticated provider
 * model. Name lookups resolve against the maps Executables returns and wrap each hit in the
 * matching Flow* type. Every test creates its own mocks, so no state passes between tests.
 */
package com.garletia.connectivity.flow.internal.connector;

import com.garletia.connectivity.flow.api.interpreter.FlowPlatformManagedConnection;
import com.garletia.connectivity.flow.internal.connection.AuthenticationTypeDeserializer;
import com.garletia.connectivity.flow.internal.executables.ConnectionDescription;
import com.garletia.connectivity.flow.internal.executables.Executable;
import com.garletia.connectivity.flow.internal.executables.ExecutableVersion;
import com.garletia.connectivity.flow.internal.executables.Executables;
import com.garletia.connectivity.flow.internal.executables.Provider;
import com.garletia.connectivity.linkweave.api.connector.MetadataProvider;
import com.garletia.connectivity.linkweave.api.connector.Operation;
import com.garletia.connectivity.linkweave.api.connector.Trigger;
import com.garletia.connectivity.linkweave.api.connector.ValueProvider;
import com.garletia.connectivity.linkweave.api.interpreter.Connection;
import com.garletia.connectivity.linkweave.api.interpreter.ModelInterpreter;
import com.garletia.connectivity.linkweave.api.model.connection.BaseConnectionProviderModel;

import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;

public class FlowConnectionTest {

  @Test
  @DisplayName("""
      GIVEN a FlowConnection
      WHEN test is called
      THEN connectionDescription creates a ConnectionProviderModel and modelInterpreter.testConnection is called""")
  void FlowConnectionCallingTest() {
    // The interpreter is a bare mock, so testConnection does nothing and the only check is on
    // which calls reached it.
    ModelInterpreter mockModelInterpreter = Mockito.mock(ModelInterpreter.class);
    ConnectionDescription connectionDescription = Mockito.mock(ConnectionDescription.class);
    BaseConnectionProviderModel connectionProviderModel = createConnectionProviderModel();
    // Stubbing toConnectionProviderModel gives FlowConnection a real bearer model; without it an
    // unstubbed mock would return null for this class type.
    Mockito.when(connectionDescription.toConnectionProviderModel()).thenReturn(connectionProviderModel);

    // Map.of() is empty and immutable, so any write to the info map by the code under test would
    // throw UnsupportedOperationException and fail the test.
    Map<String, Object> connectionInfo = Map.of();
    FlowConnection flowConnection = new FlowConnection(mockModelInterpreter, connectionDescription,
        connectionInfo, Mockito.mock(Executables.class), "connection");

    flowConnection.test();

    // The any() matchers leave both arguments unchecked; verify with no mode demands exactly one
    // testConnection call.
    Mockito.verify(mockModelInterpreter).testConnection(Mockito.any(), Mockito.any());
    // This fails if test() touches the interpreter in any other way, such as running an operation
    // or a metadata provider.
    Mockito.verifyNoMoreInteractions(mockModelInterpreter);
  }

  @Test
  @DisplayName("""
      GIVEN a FlowConnection
      WHEN asHolder is called
      THEN returns ConnectionHolder with connectionProviderModel and connectionInfo""")
  @Disabled("expects the dropped constructor flag; a bearer connection is now platform-managed")
  void FlowConnectionCallingAsHolder() {
    ModelInterpreter mockModelInterpreter = Mockito.mock(ModelInterpreter.class);
    ConnectionDescription connectionDescription = Mockito.mock(ConnectionDescription.class);
    BaseConnectionProviderModel connectionProviderModel = createConnectionProviderModel();
    Mockito.when(connectionDescription.toConnectionProviderModel()).thenReturn(connectionProviderModel);

    Map<String, Object> connectionInfo = Map.of();
    FlowConnection flowConnection = new FlowConnection(mockModelInterpreter, connectionDescription,
        connectionInfo, Mockito.mock(Executables.class), "connection");

    Connection<?> connectionHolder = flowConnection.asHolder();
    Assertions.assertEquals(connectionProviderModel, connectionHolder.getProvider());
    Assertions.assertEquals(connectionInfo, connectionHolder.getInfo());
  }

  @Test
  @DisplayName("""
      GIVEN a FlowConnection with PlatformManaged true
      WHEN asHolder is called
      THEN returns PlatformManagedConnection""")
  void FlowConnectionCallingAsHolderReturnsPlatformManaged() {
    ModelInterpreter mockModelInterpreter = Mockito.mock(ModelInterpreter.class);
    ConnectionDescription connectionDescription = Mockito.mock(ConnectionDescription.class);
    BaseConnectionProviderModel connectionProviderModel = createConnectionProviderModel();
    Mockito.when(connectionDescription.toConnectionProviderModel()).thenReturn(connectionProviderModel);

    // The explicit type witness gives the same empty immutable map as Map.of() in the other tests.
    Map<String, Object> connectionInfo = Map.<String, Object>of();
    FlowConnection flowConnection = new FlowConnection(mockModelInterpreter, connectionDescription,
        connectionInfo, Mockito.mock(Executables.class), "connection");

    Connection<?> connectionHolder = flowConnection.asHolder();
    // Only the holder's runtime type is asserted here; its provider and info are not inspected.
    Assertions.assertInstanceOf(FlowPlatformManagedConnection.class, connectionHolder);
  }

  @Test
  @DisplayName("""
      GIVEN a FlowConnector with available operations
      WHEN getOperation is called with name and version
      THEN returns Optional containing FlowOperation""")
  void FlowConnectionCallingGetOperation() {
    ModelInterpreter mockModelInterpreter = Mockito.mock(ModelInterpreter.class);
    Executables mockExecutables = Mockito.mock(Executables.class);
    Executable mockExecutable = Mockito.mock(Executable.class);
    ExecutableVersion mockExecutableVersion = Mockito.mock(ExecutableVersion.class);

    // The operation lookup runs in two steps: the outer map is keyed by executable name and the
    // inner map by integer version.
    Map<String, Executable> operations = Map.of("testOperation", mockExecutable);
    Map<Integer, ExecutableVersion> versions = Map.of(1, mockExecutableVersion);

    // Only getOperations is stubbed. Mockito answers the other unstubbed Executables map getters
    // with empty maps, so a lookup that read the wrong map would come back empty.
    Mockito.when(mockExecutables.getOperations()).thenReturn(operations);
    Mockito.when(mockExecutable.getVersions()).thenReturn(versions);

    // This ConnectionDescription mock is unstubbed, so its provider model comes back null; the
    // lookup is still expected to succeed.
    FlowConnection connection = new FlowConnection(mockModelInterpreter,
        Mockito.mock(ConnectionDescription.class), Map.of(), mockExecutables, "connection");

    // Both keys match: "testOperation" hits the operations map and 1 hits the versions map
    // returned by the executable.
    Optional<Operation> result = connection.getOperation("testOperation", 1);

    Assertions.assertTrue(result.isPresent());
    // A present Optional alone is not enough; the value must be a FlowOperation built around the
    // matched version.
    Assertions.assertInstanceOf(FlowOperation.class, result.get());
  }

  @Test
  @DisplayName("""
      GIVEN a FlowConnector with available triggers
      WHEN getTrigger is called with name and version
      THEN returns Optional containing FlowTrigger""")
  void FlowConnectionCallingGetTrigger() {
    ModelInterpreter mockModelInterpreter = Mockito.mock(ModelInterpreter.class);
    Executables mockExecutables = Mockito.mock(Executables.class);
    Executable mockExecutable = Mockito.mock(Executable.class);
    ExecutableVersion mockExecutableVersion = Mockito.mock(ExecutableVersion.class);

    Map<String, Executable> triggers = Map.of("testTrigger", mockExecutable);
    // Triggers use the same name-then-version layout as operations, but are read through
    // getTriggers.
    Map<Integer, ExecutableVersion> versions = Map.of(1, mockExecutableVersion);

    Mockito.when(mockExecutables.getTriggers()).thenReturn(triggers);
    Mockito.when(mockExecutable.getVersions()).thenReturn(versions);

    FlowConnection connection = new FlowConnection(mockModelInterpreter,
        Mockito.mock(ConnectionDescription.class), Map.of(), mockExecutables, "connection");

    // Name "testTrigger" and version 1 match the two stubbed maps, so the lookup finds
    // mockExecutableVersion.
    Optional<Trigger> result = connection.getTrigger("testTrigger", 1);

    Assertions.assertTrue(result.isPresent());
    Assertions.assertInstanceOf(FlowTrigger.class, result.get());
  }

  @Test
  @DisplayName("""
      GIVEN a FlowConnector with available value providers
      WHEN getValueProvider is called with name
      THEN returns Optional containing FlowValueProvider""")
  void FlowConnectionCallingGetValueProvider() {
    ModelInterpreter mockModelInterpreter = Mockito.mock(ModelInterpreter.class);
    Executables mockExecutables = Mockito.mock(Executables.class);
    Provider mockProvider = Mockito.mock(Provider.class);

    // Value providers are keyed by name only, with no version level, so the lookup takes just the
    // name.
    Map<String, Provider> valueProviders = Map.of("testValueProvider", mockProvider);

    Mockito.when(mockExecutables.getValueProviders()).thenReturn(valueProviders);

    FlowConnection connection = new FlowConnection(mockModelInterpreter,
        Mockito.mock(ConnectionDescription.class), Map.of(), mockExecutables, "connection");

    Optional<ValueProvider> result = connection.getValueProvider("testValueProvider");

    Assertions.assertTrue(result.isPresent());
    Assertions.assertInstanceOf(FlowValueProvider.class, result.get());
  }

  @Test
  @DisplayName("""
      GIVEN a FlowConnector with available metadata providers
      WHEN getMetadataProvider is called with name
      THEN returns Optional containing FlowMetadataProvider""")
  void FlowConnectionCallingGetMetadataProvider() {
    ModelInterpreter mockModelInterpreter = Mockito.mock(ModelInterpreter.class);
    Executables mockExecutables = Mockito.mock(Executables.class);
    Provider mockProvider = Mockito.mock(Provider.class);

    // Metadata providers are looked up in the map from getTypeProviders, not a separately named
    // metadata map.
    Map<String, Provider> typeProviders = Map.of("testMetadataProvider", mockProvider);

    Mockito.when(mockExecutables.getTypeProviders()).thenReturn(typeProviders);

    FlowConnection connection = new FlowConnection(mockModelInterpreter,
        Mockito.mock(ConnectionDescription.class), Map.of(), mockExecutables, "connection");

    // "testMetadataProvider" is the only key in the stubbed map, so a present result means the
    // name matched it.
    Optional<MetadataProvider> result = connection.getMetadataProvider("testMetadataProvider");

    Assertions.assertTrue(result.isPresent());
    Assertions.assertInstanceOf(FlowMetadataProvider.class, result.get());
  }

  /**
   * Builds a real provider model whose authentication type is parsed from {"type": "bearer"}. Both
   * the test() and asHolder tests feed it through the stubbed description.
   */
  private static BaseConnectionProviderModel createConnectionProviderModel() {
    return new BaseConnectionProviderModel.Builder()
        .withModelReference("model::Reference")
        .authenticationType(AuthenticationTypeDeserializer.fromMap(Map.of("type", "bearer")))
        .build();
  }
}
