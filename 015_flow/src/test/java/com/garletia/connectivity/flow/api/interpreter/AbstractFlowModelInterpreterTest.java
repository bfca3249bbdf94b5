/*
 * Shared JUnit suite that runs a connector model through ModelInterpreter against a local
 * MockServer. A subclass supplies the model through generateConnectorModel, and the tests here
 * then exercise the connection, operation, trigger and value-provider paths on it. The server
 * starts once per class, and its port feeds the URIs placed in the connection maps, so those maps
 * must be built only after beforeAll has run. Tests use either an explicit connection provider
 * with user credentials or a platform-managed connection built from a named URL. Two tests swap in
 * an HTTP client service that always throws, to show that the interpreter gets its HTTP client
 * from the configured service.
 */
package com.garletia.connectivity.flow.api.interpreter;

import static com.garletia.connectivity.linkweave.api.metadata.MetadataUtils.requireValueProvider;
import static com.garletia.connectivity.linkweave.api.util.DWTypeUtils.requireFieldByName;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.is;

import com.garletia.connectivity.flow.api.model.FlowConnectionProviderModel;
import com.garletia.connectivity.flow.api.model.FlowConnectorModel;
import com.garletia.connectivity.flow.api.server.MockServer;
import com.garletia.connectivity.linkweave.api.interpreter.ModelInterpreter;
import com.garletia.connectivity.linkweave.api.interpreter.ModelInterpreterConfig;
import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.linkweave.api.loader.WeaveTypeSimplifier;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionValidationResult;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationResult;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderReference;
import com.garletia.connectivity.linkweave.api.model.provider.ValueProviderModel;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerItem;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerPage;
import com.garletia.connectivity.linkweave.test.TestUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.module.http.service.HttpClient;
import org.mule.weave.v2.module.http.service.HttpClientConfiguration;
import org.mule.weave.v2.module.http.service.HttpClientService;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;

public abstract class AbstractFlowModelInterpreterTest {

  /**
   * Message of the exception thrown by TestCustomService; two tests compare the caught exception's
   * message with it to prove the failure came from that service unchanged.
   */
  protected static final String NOT_IMPLEMENTED_ERROR = "Capability not implemented";
  /**
   * Set by beforeAll from the running server and stays 0 until then, so connection maps built
   * earlier would point at port 0.
   */
  protected static int serverPort;
  /**
   * Static, so a single instance is shared by every subclass; the class-level hooks start and stop
   * it.
   */
  protected static final MockServer server = new MockServer();
  /**
   * Initialised before the constructor body runs, so generateConnectorModel can already use it to
   * load the model.
   */
  protected final DWScriptingEngine dataWeaveEngine = DWScriptingEngine.builder().build();

  /**
   * Default configuration with no extra services; tests that need a custom HTTP service build
   * their own interpreter and leave this one untouched.
   */
  protected final ModelInterpreterConfig config = new ModelInterpreterConfig.Builder().build();
  protected final ModelInterpreter modelInterpreter =
      new ModelInterpreter(dataWeaveEngine, config);
  /**
   * Filled by the subclass hook in the constructor; tests read the first connection, the first
   * operation and, for triggers, the entry at index 1.
   */
  protected final FlowConnectorModel connectorModel;

  /**
   * Called from the base constructor before any field of the subclass is initialised, so
   * implementations may rely only on fields declared in this class.
   */
  protected abstract FlowConnectorModel generateConnectorModel();

  public AbstractFlowModelInterpreterTest() {
    this.connectorModel = this.generateConnectorModel();
  }

  /**
   * Starts the server before any test and records its port for the connection maps.
   */
  @BeforeAll
  public static void beforeAll() {
    server.startServer();
    serverPort = server.getPort();
  }

  @AfterAll
  public static void afterAll() {
    server.stopServer();
  }

  /**
   * Checks the connection's input type after simplification: the labels of three fields, the
   * semantic term on the password field and the type's own label.
   */
  @Test
  void connection() {
    final FlowConnectionProviderModel connectionModel =
        (FlowConnectionProviderModel) connectorModel.getConnections().get(0);

    // The cast assumes simplification yields an ObjectType; any other shape of connection input
    // fails here with ClassCastException.
    final ObjectType inputType =
        (ObjectType) WeaveTypeSimplifier.simplifyWeaveType(connectionModel.getInputType().getDataType());

    TestUtils.assertLabel(inputType, "baseUri",
        "The base uri that will be used for all HTTP requests");
    TestUtils.assertLabel(inputType, "username",
        "The username used to authenticate the requests");
    TestUtils.assertLabel(inputType, "password",
        "The password used to authenticate the requests");
    TestUtils.assertSemanticTerms(inputType, "password", List.of("password"));
    TestUtils.assertLabel(inputType, "Twilio basic connection");

  }

  /**
   * Credentials for the first connection provider; baseUri points at the local mock server, so
   * requests the interpreter makes for this provider go there.
   */
  protected static Map<String, Object> getConnectionInfo() {
    final Map<String, Object> connectionInfo = new HashMap<>();
    connectionInfo.put("baseUri", "http://localhost:" + serverPort);
    connectionInfo.put("username", "pepito");
    connectionInfo.put("password", "mysecret");
    return connectionInfo;
  }

  /**
   * Platform-managed form of the connection: only a named URL, again pointing at the mock server.
   */
  protected static Map<String, Object> getPlatformManagedConnectionInfo() {
    final Map<String, Object> connectionInfo = new HashMap<>();
    connectionInfo.put("namedUrl", "http://localhost:" + serverPort);
    return connectionInfo;
  }

  /**
   * Empty query, header and cookie maps for the first operation; a fresh map per call keeps tests
   * from seeing each other's changes.
   */
  private static Map<String, Object> getOperationParameters() {
    final Map<String, Object> parameters = new HashMap<>();
    parameters.put("query", Collections.emptyMap());
    parameters.put("headers", Collections.emptyMap());
    parameters.put("cookie", Collections.emptyMap());
    return parameters;
  }

  /**
   * Runs the model's test-connection definition with user credentials; requireNonNull fails fast
   * with NullPointerException if the model defines none.
   */
  @Test
  void testConnection() {
    final FlowConnectionProviderModel connectionModel =
        (FlowConnectionProviderModel) connectorModel.getConnections().get(0);
    final Map<String, Object> connectionInfo = getConnectionInfo();
    ConnectionValidationResult connectionValidationResult =
        modelInterpreter.testConnection(Objects.requireNonNull(connectorModel.getTestConnection()), connectionModel,
            connectionInfo);
    assertThat(connectionValidationResult.isValid(), is(true));
  }

  @Test
  void executesOperation() {
    final FlowConnectionProviderModel connectionModel =
        (FlowConnectionProviderModel) connectorModel.getConnections().get(0);
    final Map<String, Object> connectionInfo = getConnectionInfo();
    final Map<String, Object> parameters = getOperationParameters();

    OperationResult<Object> operationResult = modelInterpreter.executeOperation(connectionModel,
        connectionInfo, connectorModel.getOperations().get(0), parameters);
    assertThat(operationResult.isSuccess(), is(true));
  }

  /**
   * Same operation as executesOperation, but run through FlowPlatformManagedConnection, which is
   * built only from the named URL.
   */
  @Test
  void executesPlatformManagedOperation() {
    final FlowPlatformManagedConnection flowPlatformManagedConnection =
        FlowPlatformManagedConnection.of(getPlatformManagedConnectionInfo());
    final Map<String, Object> parameters = getOperationParameters();

    OperationResult<?> operationResult = modelInterpreter.executeOperation(
        flowPlatformManagedConnection, connectorModel.getOperations().get(0), parameters);
    assertThat(operationResult.isSuccess(), is(true));
  }

  /**
   * Returns without checks when the model has no triggers; otherwise it reads the trigger at index
   * 1, so a non-empty list must hold at least two entries.
   */
  @Test
  void executesPlatformManagedTrigger() {
    if (connectorModel.getTriggers() == null || connectorModel.getTriggers().isEmpty()) {
      return;
    }

    final FlowPlatformManagedConnection flowPlatformManagedConnection =
        FlowPlatformManagedConnection.of(getPlatformManagedConnectionInfo());
    final Map<String, Object> parameters = new HashMap<>();
    // Trigger input nests its values under params; the same map serves both the initial watermark
    // and the first page.
    parameters.put("params", Map.of("since", 20200101));

    // The watermark from getInitialWatermark feeds executeTrigger, and the first page's next data
    // feeds executeTriggerNextPage, so the three calls must run in this order.
    final Serializable watermark =
        modelInterpreter.getInitialWatermark(flowPlatformManagedConnection,
            connectorModel.getTriggers().get(1), parameters);

    final OperationResult<TriggerPage<? extends TriggerItem>> triggerResult =
        modelInterpreter.executeTrigger(flowPlatformManagedConnection,
            connectorModel.getTriggers().get(1), watermark, parameters);
    assertThat(triggerResult.isSuccess(), is(true));

    final OperationResult<? extends TriggerPage<? extends TriggerItem>> triggerResultNextPage =
        modelInterpreter.executeTriggerNextPage(flowPlatformManagedConnection,
            connectorModel.getTriggers().get(1), triggerResult.getValue().getNextData());
    assertThat(triggerResultNextPage.isSuccess(), is(true));
  }

  /**
   * Validates the connection using only the platform-managed named URL.
   */
  @Test
  void testConnectionPlatformManaged() {
    final FlowPlatformManagedConnection flowPlatformManagedConnection =
        FlowPlatformManagedConnection.of(getPlatformManagedConnectionInfo());
    ConnectionValidationResult connectionValidationResult =
        modelInterpreter.testConnection(connectorModel.getTestConnection(),
            flowPlatformManagedConnection);
    assertThat(connectionValidationResult.isValid(), is(true));
  }

  /**
   * Mirrors executesPlatformManagedTrigger with an explicit provider; each interpreter call here
   * takes the provider and its connection map along with the trigger.
   */
  @Test
  void executesTrigger() {
    if (connectorModel.getTriggers() == null || connectorModel.getTriggers().isEmpty()) {
      return;
    }
    final FlowConnectionProviderModel connectionModel =
        (FlowConnectionProviderModel) connectorModel.getConnections().get(0);
    final Map<String, Object> connectionInfo = getConnectionInfo();
    final Map<String, Object> parameters = new HashMap<>();
    parameters.put("params", Map.of("since", 20200101));

    final Serializable watermark =
        modelInterpreter.getInitialWatermark(connectionModel, connectionInfo,
            connectorModel.getTriggers().get(1), parameters);

    final OperationResult<TriggerPage<? extends TriggerItem>> triggerResult =
        modelInterpreter.executeTrigger(connectionModel, connectionInfo,
            connectorModel.getTriggers().get(1), watermark, parameters);
    assertThat(triggerResult.isSuccess(), is(true));

    final OperationResult<? extends TriggerPage<? extends TriggerItem>> triggerResultNextPage =
        modelInterpreter.executeTriggerNextPage(connectionModel, connectionInfo,
            connectorModel.getTriggers().get(1), triggerResult.getValue().getNextData());
    assertThat(triggerResultNextPage.isSuccess(), is(true));
  }

  /**
   * HTTP client service whose getClient always throws with NOT_IMPLEMENTED_ERROR, so any path that
   * asks the configured service for a client fails with that exact message.
   */
  private static class TestCustomService implements HttpClientService {

    @Override
    public HttpClient getClient(HttpClientConfiguration clientConfiguration) {
      throw new RuntimeException(NOT_IMPLEMENTED_ERROR);
    }
  }

  @Test
  void executesOperationUsingCustomHttpService() {
    // A local interpreter shadows the shared field so that only this test uses the throwing
    // service.
    final ModelInterpreter modelInterpreter =
        new ModelInterpreter(dataWeaveEngine, new ModelInterpreterConfig.Builder()
            .addService(HttpClientService.class, new TestCustomService()).build());
    final FlowConnectionProviderModel connectionModel =
        (FlowConnectionProviderModel) connectorModel.getConnections().get(0);
    final Map<String, Object> connectionInfo = getConnectionInfo();
    final Map<String, Object> parameters = getOperationParameters();

    // Passes only if the exception reaching the test carries the service's message, showing the
    // operation asked the configured service for its HTTP client.
    RuntimeException exception = Assertions.assertThrows(RuntimeException.class,
        () -> modelInterpreter.executeOperation(connectionModel, connectionInfo,
            connectorModel.getOperations().get(0), parameters));
    assertThat(exception.getMessage(), equalTo(NOT_IMPLEMENTED_ERROR));
  }

  @Test
  void executesValueProvider() {
    final ModelInterpreter modelInterpreter =
        new ModelInterpreter(dataWeaveEngine, new ModelInterpreterConfig.Builder()
            .addService(HttpClientService.class, new TestCustomService()).build());
    final FlowConnectionProviderModel connectionModel =
        (FlowConnectionProviderModel) connectorModel.getConnections().get(0);
    final Map<String, Object> connectionInfo = getConnectionInfo();
    // Picks the operation by name; orElseThrow fails the test with NoSuchElementException when the
    // model lacks it.
    final OperationModel operation =
        connectorModel.getOperations().stream().filter(op -> op.getName().equals("getMessages")).findFirst()
            .orElseThrow();

    // Follows the resolved input type to its uri object and then to accountId, whose
    // value-provider annotation names the provider to run.
    final ObjectType uri =
        (ObjectType) requireFieldByName((ObjectType) TypeUtils.resolveReferenceType(operation.getInputType().getDataType()), "uri")
            .getValue();
    final DWType accountId = requireFieldByName(uri, "accountId").getValue();
    final ProviderReference ann = requireValueProvider(accountId);
    assertThat(ann.getName(), is("accountsValueProvider"));

    // Looks up the provider model by the annotated name, linking the type annotation to the
    // connector's provider list.
    final ValueProviderModel valueProvider =
        connectorModel.getValueProviders().stream().filter(vp -> vp.getName().equals(ann.getName())).findFirst()
            .orElseThrow();


    // The value provider runs with no arguments and must fail with the throwing service's message,
    // so it also obtains its HTTP client from the configured service.
    RuntimeException exception = Assertions.assertThrows(RuntimeException.class,
        () -> modelInterpreter.executeValueProvider(connectionModel, connectionInfo,
            valueProvider, Collections.emptyMap()));
    assertThat(exception.getMessage(), equalTo(NOT_IMPLEMENTED_ERROR));
  }
}
