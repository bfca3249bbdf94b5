/*
 * Checks that a flow connector model comes out the same whether it is built from a DataWeave
 * module through the shared LanguageModelLoader or rebuilt from a JSON map by the full or basic
 * deserializer. Every loadModule call goes through one static engine and loader and passes
 * ExtraData carrying a version and release status, which the assertions later read back from the
 * model. assertFlowConnectorModel chains private helpers for connections, the test connection and
 * icons, then hands operation, value provider and metadata provider checks to static helpers
 * imported from another test class. Round-trip tests serialize a loaded model to a JSON string,
 * parse it with Gson and deserialize it, running the same assertions before and after. Failure
 * tests expect a wrapping RuntimeException whose own message names the module and whose cause
 * carries the validation text.
 */
package com.garletia.connectivity.flow.api.loader;

import static com.garletia.connectivity.linkweave.api.model.LinkWeaveModelLoader001Test.assertAccountsValueProvider;
import static com.garletia.connectivity.linkweave.api.model.LinkWeaveModelLoader001Test.assertGetAccountsOperation;
import static com.garletia.connectivity.linkweave.api.model.LinkWeaveModelLoader001Test.assertGetMessagesOperation;
import static com.garletia.connectivity.linkweave.api.model.LinkWeaveModelLoader001Test.assertMetadataProvider;
import static com.garletia.connectivity.linkweave.api.model.LinkWeaveModelLoader001Test.assertUpdateAccountByIdOperation;
import static com.garletia.connectivity.linkweave.api.model.LinkWeaveModelLoader001Test.assertUsersValueProvider;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.aMapWithSize;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.not;
import static org.hamcrest.Matchers.notNullValue;
import static org.hamcrest.Matchers.nullValue;
import static org.hamcrest.Matchers.sameInstance;
import static org.hamcrest.core.IsInstanceOf.instanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.Gson;
import com.garletia.connectivity.flow.api.metadata.FlowMetadataUtils;
import com.garletia.connectivity.flow.api.model.FlowBaseConnectorModel;
import com.garletia.connectivity.flow.api.model.FlowConnectionProviderModel;
import com.garletia.connectivity.flow.api.model.FlowConnectorModel;
import com.garletia.connectivity.flow.api.model.FlowOperationModel;
import com.garletia.connectivity.flow.api.model.IconMetadata;
import com.garletia.connectivity.flow.api.model.ReleaseStatus;
import com.garletia.connectivity.flow.api.model.batch.correlation.CorrelationKind;
import com.garletia.connectivity.flow.api.model.batch.input.BatchRecordsKind;
import com.garletia.connectivity.flow.api.model.batch.input.SinglePartitionStrategy;
import com.garletia.connectivity.flow.api.model.batch.input.collect.CollectKind;
import com.garletia.connectivity.flow.api.model.batch.input.partition.PartitionKind;
import com.garletia.connectivity.flow.api.persistence.FlowBasicModelDeserializer;
import com.garletia.connectivity.flow.api.persistence.FlowModelSerializer;
import com.garletia.connectivity.linkweave.api.loader.LanguageModelLoader;
import com.garletia.connectivity.linkweave.api.metadata.MetadataUtils;
import com.garletia.connectivity.linkweave.api.model.BaseExecutableComponentModel;
import com.garletia.connectivity.linkweave.api.model.Discriminator;
import com.garletia.connectivity.linkweave.api.model.connection.ApiKeyHttpAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.BaseConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.connection.HttpAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;
import com.garletia.connectivity.linkweave.api.model.connection.oauth.OAuth2AuthCodeAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.oauth.OAuth2ClientCredentialsAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.oauth.OAuth2ImplicitAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.matchers.ObjectFieldMatcher;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerModel;
import com.garletia.connectivity.linkweave.api.model.value.Holder;
import com.garletia.connectivity.linkweave.api.util.DWTypeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Optional;

import org.jspecify.annotations.Nullable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.SimpleReferenceType;
import org.mule.weave.v2.api.tooling.ts.StringType;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;

/**
 * PER_CLASS makes JUnit create one instance of this class for all its test methods; the loader
 * state lives in static fields, so each test reads the same engine and loader either way.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
public class FlowConnectorLoaderTest {

  /**
   * One scripting engine, built when the class loads, is shared by every test, so module
   * compilation cost is paid against a single engine rather than per test.
   */
  private final static DWScriptingEngine dataWeaveEngine = DWScriptingEngine.builder().build();
  /**
   * Every loadModule call in this class goes through this loader. It pairs the shared engine with
   * what FlowModelLoaderFactory creates and with the qualified element name passed as the third
   * argument.
   */
  private static final LanguageModelLoader<FlowConnectorModel, FlowConnectorModel.Builder> flowLoader =
          new LanguageModelLoader<>(dataWeaveEngine,
      new FlowModelLoaderFactory().create(),
      "com::mulesoft::connectivity::flow::Metadata::FlowConnectorElement");

  /**
   * Loads the test001 module straight from DataWeave and runs the full structural check that the
   * serialized variant below must also pass.
   */
  @Test
  void loadsConnectorModelWithOperationsAndConnections() {
    // The version "1.2.3" and GA status given here are what assertFlowConnectorModel expects back,
    // so changing either one means changing the expectations there as well.
    FlowConnectorModel connectorModel = flowLoader.loadModule("test001::Connector",
        new FlowConnectorLoader.ExtraData("1.2.3", ReleaseStatus.GA));
    assertFlowConnectorModel(connectorModel);
  }

  /**
   * Same expectations as the module-loading test, but the model is rebuilt from a stored JSON
   * snapshot, so that snapshot has to stay in step with the test001 module for both tests to pass.
   */
  @Test
  void loadsConnectorModelWithOperationsAndConnectionsSerialized() {
    //given
    Map<String, Object> serializedModel = readSerializedModel();
    //when
    FlowModelSerializer flowModelSerializer = new FlowModelSerializer();
    // No ExtraData is supplied on this path, so the version and release status that
    // assertFlowConnectorModel checks have to come from the JSON content itself.
    FlowConnectorModel model = flowModelSerializer.deserialize(serializedModel);
    //then
    assertFlowConnectorModel(model);
  }

  /**
   * Reads the JSON snapshot from the test classpath as UTF-8 and lets Gson map it untyped, so
   * nested objects come back as maps, arrays as lists and JSON numbers as doubles.
   */
  private Map<String, Object> readSerializedModel() {
    // Both resources are closed in reverse order by try-with-resources. If the resource is absent,
    // getResourceAsStream returns null and the InputStreamReader constructor throws a
    // NullPointerException rather than an IOException.
    try (InputStream inputStream = getClass().getResourceAsStream("/test001/serializedModel.json");
         Reader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
      return new Gson().fromJson(reader, Map.class);
    } catch (IOException e) {
      // Wrapping the checked IOException lets both callers use this helper without declaring
      // throws clauses on their test methods.
      throw new UncheckedIOException(e);
    }
  }

  /**
   * The basic deserializer builds only the generic base model classes, so this test checks exact
   * classes and model references rather than the flow-specific details that
   * assertFlowConnectorModel covers.
   */
  @Test
  void loadsConnectorModelWithOperationsAndConnectionsSerializedBasicDeserializer() {
    //given
    Map<String, Object> serializedModel = readSerializedModel();
    //when
    FlowBasicModelDeserializer basicModelDeserializer = new FlowBasicModelDeserializer();
    FlowBaseConnectorModel<?, ?, ?> model = basicModelDeserializer.deserialize(serializedModel);
    //then
    assertThat(model.getModelReference().get(), equalTo("test001::Connector::connector"));
    assertThat(model.getTestConnection(), is(notNullValue()));

    // List positions follow the order in the JSON snapshot: operation 0 is updateAccountById and
    // operation 1 is getMessages.
    BaseExecutableComponentModel<?> operation = model.getOperations().get(0);
    // Comparing getClass() with equalTo demands the exact class, so a subclass returned by the
    // basic deserializer would fail here.
    assertThat(operation.getClass(), equalTo(BaseExecutableComponentModel.class));
    assertThat(operation.getName(), equalTo("updateAccountById"));
    assertThat(operation.isPaginated(), equalTo(false));
    assertThat(operation.getModelReference().get(), equalTo("test001::Connector::connector.operations.updateAccountById"));
    assertThat(operation.getVersions(), aMapWithSize(1));

    operation = model.getOperations().get(1);
    assertThat(operation.getClass(), equalTo(BaseExecutableComponentModel.class));
    assertThat(operation.getName(), equalTo("getMessages"));
    assertThat(operation.isPaginated(), equalTo(false));
    assertThat(operation.getModelReference().get(), equalTo("test001::Connector::connector.operations.getMessages"));
    // Versions are keyed by integer. Key 1 must be the operation object itself and key 2 a
    // separate object, giving a map size of 2 for getMessages against 1 for updateAccountById.
    NavigableMap<Integer, ?> versions = operation.getVersions();
    assertThat(versions, aMapWithSize(2));
    assertThat(versions.get(1), sameInstance(operation));

    BaseExecutableComponentModel<?> opV2 = (BaseExecutableComponentModel<?>) versions.get(2);
    // A non-base version's reference is the base reference plus .versions. and the key in double
    // quotes, giving ...getMessages.versions."2".
    assertThat(opV2.getModelReference(), is(Optional.of("test001::Connector::connector.operations.getMessages.versions.\"2\"")));

    // Triggers follow the same versioning rule as operations: getUsersTrigger has two versions,
    // and version 2 carries the quoted-key suffix in its reference.
    BaseExecutableComponentModel<?> trigger = model.getTriggers().get(0);
    assertThat(trigger.getClass(), equalTo(BaseExecutableComponentModel.class));
    assertThat(trigger.getName(), equalTo("getUsersTrigger"));
    assertThat(trigger.isPaginated(), equalTo(false));
    assertThat(trigger.getModelReference().get(), equalTo("test001::Connector::connector.triggers.getUsersTrigger"));
    assertThat(trigger.getVersions(), aMapWithSize(2));
    BaseExecutableComponentModel<?> triggerV2 = (BaseExecutableComponentModel<?>) trigger.getVersions().get(2);
    assertThat(triggerV2.getModelReference(),
            is(Optional.of("test001::Connector::connector.triggers.getUsersTrigger.versions.\"2\"")));


    // Only the first connection is checked on this path, for its exact base class and its
    // basicAuth reference.
    BaseConnectionProviderModel connection = model.getConnections().get(0);
    assertThat(connection.getClass(), equalTo(BaseConnectionProviderModel.class));
    assertThat(connection.getModelReference().get(), equalTo("test001::Connector::connector.connections.basicAuth"));
  }

  /**
   * Public and static so other test classes can reuse it; it must hold for the module-loaded model
   * and the fully deserialized one alike.
   */
  public static void assertFlowConnectorModel(FlowConnectorModel connectorModel) {
    assertThat(connectorModel.getModelReference().isPresent(), is(true));
    assertThat(connectorModel.getModelReference().get(), equalTo("test001::Connector::connector"));

    // The identifier is expected in upper case while the display name keeps mixed case, so they
    // come from separate fields of the model.
    assertThat(connectorModel.getName(), equalTo("TWILIO"));
    assertThat(connectorModel.getDisplayName(), equalTo("Twilio"));
    assertThat(connectorModel.getDescription(), equalTo("Twilio Connector"));
    assertThat(connectorModel.getVendor(), equalTo("Salesforce"));
    assertThat(connectorModel.getVersion(), equalTo("1.2.3"));
    assertThat(connectorModel.getReleaseStatus(), equalTo(ReleaseStatus.GA));
    assertConnections(connectorModel);
    assertTestConnection(connectorModel.getTestConnection());
    assertIcons(connectorModel);
    // operations
    assertThat(connectorModel.getOperations(), hasSize(4));
    assertUpdateAccountByIdOperation(connectorModel.getOperations().get(0), "test001::Connector::connector.operations.updateAccountById");
    assertGetMessagesOperation(connectorModel.getOperations().get(1), "test001::Connector::connector.operations.getMessages");
    assertGetAccountsOperation(connectorModel.getOperations().get(2), "test001::Connector::connector.operations.getAccounts");

    assertThat(connectorModel.getValueProviders(), hasSize(2));
    assertAccountsValueProvider(connectorModel.getValueProviders().get(0), "test001::Connector::connector.valueProviders.accountsValueProvider");
    assertUsersValueProvider(connectorModel.getValueProviders().get(1), "test001::Connector::connector.valueProviders.usersValueProvider");

    assertThat(connectorModel.getMetadataProviders(), hasSize(1));
    assertMetadataProvider(connectorModel.getMetadataProviders().get(0), "test001::Connector::connector.metadataProviders.metadataProvider");

    // Looking the operation up by name keeps the version check independent of list order;
    // orElseThrow fails the test if no operation has that name.
    FlowOperationModel getMessages = connectorModel.getOperations().stream()
            .filter(operation -> operation.getName().equals("getMessages"))
            .findAny().orElseThrow();
    // The top-level operation is flagged as base. Its entry under key 1 is the same instance,
    // while key 2 is a distinct non-base instance sharing the same name.
    assertThat(getMessages.isBase(), is(true));
    NavigableMap<Integer, FlowOperationModel> versions = getMessages.getVersions();
    assertThat(versions, aMapWithSize(2));
    OperationModel op = versions.get(1);
    assertThat(op, sameInstance(getMessages));
    assertThat(op.getName(), is("getMessages"));
    op = versions.get(2);
    assertThat(op, not(sameInstance(getMessages)));
    assertThat(op.isBase(), is(false));
    assertThat(op.getName(), is("getMessages"));
  }

  /**
   * The connection at index 0 is basic authentication, matching the order that assertConnections
   * relies on.
   */
  private static void assertBasicConnection(FlowConnectorModel connectorModel) {
    // base auth connection
    FlowConnectionProviderModel connectionModel = connectorModel.getConnections().get(0);

    assertThat(connectionModel.getModelReference().isPresent(), is(true));
    assertThat(connectionModel.getModelReference().get(), equalTo("test001::Connector::connector.connections.basicAuth"));

    Holder<HttpAuthenticationType> httpAuthenticationTypeHolder = new Holder<>();
    // accept passes the authentication type to the consumer, which stores it in the Holder so the
    // value can be read once the call returns.
    connectionModel.getAuthenticationType().accept(httpAuthenticationTypeHolder::setValue);
    HttpAuthenticationType httpAuthenticationType = httpAuthenticationTypeHolder.getValue();
    assertThat(httpAuthenticationType.getType(), equalTo(HttpAuthenticationType.Type.basic));
    // Basic authentication carries no subtype, unlike the OAuth variants below, which report one.
    assertThat(httpAuthenticationType.getSubType().isEmpty(), is(true));
    DWTypeUtils.getPropertiesResolvingStructure(connectionModel.getInputType().getDataType());
    // The properties are gathered through getPropertiesResolvingStructure and matched in any
    // order, whereas the other connections read ObjectType properties directly and match them in
    // declared order.
    List<KeyValuePairType> properties = DWTypeUtils.getPropertiesResolvingStructure(connectionModel.getInputType().getDataType()).toList();
    assertThat(properties, containsInAnyOrder(
            ObjectFieldMatcher.fieldLike("baseUri", StringType.class, true),
            ObjectFieldMatcher.fieldLike("password", StringType.class, true),
            ObjectFieldMatcher.fieldLike("username", StringType.class, true)
    ));

    // This connection has no test connection of its own, even though the connector-level one
    // checked by assertTestConnection is present.
    assertNull(connectionModel.getTestConnection());
  }

  /**
   * The connection at index 1 uses API key authentication; its input type must be a plain
   * ObjectType rather than one that needs resolving.
   */
  private static void assertApiKeyConnection(FlowConnectorModel connectorModel) {
    // api key connection
    FlowConnectionProviderModel connectionModel = connectorModel.getConnections().get(1);

    assertThat(connectionModel.getModelReference().isPresent(), is(true));
    assertThat(connectionModel.getModelReference().get(), equalTo("test001::Connector::connector.connections.apikey"));

    Holder<ApiKeyHttpAuthenticationType> httpAuthenticationTypeHolder = new Holder<>();
    // The cast inside the consumer throws ClassCastException if the connection holds another
    // authentication type, which fails the test before any field check runs.
    connectionModel.getAuthenticationType().accept(at -> {
      httpAuthenticationTypeHolder.setValue((ApiKeyHttpAuthenticationType) at);
    });
    ApiKeyHttpAuthenticationType httpAuthenticationType = httpAuthenticationTypeHolder.getValue();
    assertThat(httpAuthenticationType.getType(), equalTo(HttpAuthenticationType.Type.apiKey));
    assertThat(httpAuthenticationType.getSubType().isEmpty(), is(true));

    DWType inputType = connectionModel.getInputType().getDataType();
    assertThat(inputType, instanceOf(ObjectType.class));
    // contains checks order as well as content, so the input must list baseUri first and apiKey
    // second.
    assertThat(List.of(((ObjectType) inputType).getProperties()), contains(
            ObjectFieldMatcher.fieldLike("baseUri", StringType.class, true),
            ObjectFieldMatcher.fieldLike("apiKey", StringType.class, true)
    ));

    // The API key is placed in a header, and the header's name is checked on the next line.
    assertThat(((ApiKeyHttpAuthenticationType) connectionModel.getAuthenticationType()).getIn().toString(), is("header"));
    assertThat(((ApiKeyHttpAuthenticationType) connectionModel.getAuthenticationType()).getName(), is("X-API-KEY"));

    assertThat(connectionModel.getTestConnection(), is(nullValue()));
  }

  /**
   * The first parameter is a single connection, not a whole connector. The name and extension flag
   * let assertConnections point this check at whichever index holds the authorization code
   * connection.
   */
  private static void assertOAuthAuthorizationCodeConnection(FlowConnectionProviderModel connectorModel, boolean hasExtension, String name) {
    // oauth connection
    FlowConnectionProviderModel connectionModel = connectorModel;

    assertThat(connectionModel.getModelReference().isPresent(), is(true));
    // The reference is built by appending the plain connection name, for example
    // connections.oAuthAuthorizationCodeExtensions.
    assertThat(connectionModel.getModelReference().get(), equalTo("test001::Connector::connector.connections." + name));

    Holder<OAuth2AuthCodeAuthenticationType> httpAuthenticationTypeHolder = new Holder<>();
    connectionModel.getAuthenticationType().accept(at -> {
      httpAuthenticationTypeHolder.setValue((OAuth2AuthCodeAuthenticationType) at);
    });
    OAuth2AuthCodeAuthenticationType httpAuthenticationType = httpAuthenticationTypeHolder.getValue();
    assertThat(httpAuthenticationType.getType(), equalTo(HttpAuthenticationType.Type.oauth2));
    assertThat(httpAuthenticationType.getSubType().get(), is("authorizationCode"));

    DWType inputType = connectionModel.getInputType().getDataType();
    assertThat(inputType, instanceOf(ObjectType.class));
    assertThat(List.of(((ObjectType) inputType).getProperties()), contains(
            ObjectFieldMatcher.fieldLike("baseUri", StringType.class, true),
            ObjectFieldMatcher.fieldLike("accessToken", StringType.class, true)
    ));

    OAuth2AuthCodeAuthenticationType authenticationType = (OAuth2AuthCodeAuthenticationType) connectionModel.getAuthenticationType();
    // The authorization code variant has no refresh URL but does carry an authorization URL, a
    // token URL and a first scope of "test".
    assertThat(authenticationType.getRefreshUrl(), equalTo(null));
    assertThat(authenticationType.getScopes().get(0), is("test"));
    assertThat(authenticationType.getAuthorizationUrl(), is("http://localhost/authorize"));
    assertThat(authenticationType.getTokenUrl(), is("http://localhost/token"));

    assertThat(connectionModel.getTestConnection(), is(nullValue()));
    // The extension flag is compared with the caller's value; assertConnections expects true only
    // for the authorization code connection.
    assertThat(connectorModel.getHasExtensions(), equalTo(hasExtension));
  }

  /**
   * The client credentials variant differs from authorization code in having a refresh URL and no
   * authorization URL check; subtype must read "clientCredentials".
   */
  private static void assertOAuthClientCredentialsConnection(FlowConnectionProviderModel connectorModel, boolean hasExtension, String name) {
    // oauth connection
    FlowConnectionProviderModel connectionModel = connectorModel;

    assertThat(connectionModel.getModelReference().isPresent(), is(true));
    assertThat(connectionModel.getModelReference().get(), equalTo("test001::Connector::connector.connections." + name));

    Holder<OAuth2ClientCredentialsAuthenticationType> httpAuthenticationTypeHolder = new Holder<>();
    connectionModel.getAuthenticationType().accept(at -> {
      httpAuthenticationTypeHolder.setValue((OAuth2ClientCredentialsAuthenticationType) at);
    });
    OAuth2ClientCredentialsAuthenticationType httpAuthenticationType = httpAuthenticationTypeHolder.getValue();
    assertThat(httpAuthenticationType.getType(), equalTo(HttpAuthenticationType.Type.oauth2));
    assertThat(httpAuthenticationType.getSubType().get(), is("clientCredentials"));

    DWType inputType = connectionModel.getInputType().getDataType();
    assertThat(inputType, instanceOf(ObjectType.class));
    assertThat(List.of(((ObjectType) inputType).getProperties()), contains(
            ObjectFieldMatcher.fieldLike("baseUri", StringType.class, true),
            ObjectFieldMatcher.fieldLike("accessToken", StringType.class, true)
    ));

    OAuth2ClientCredentialsAuthenticationType authenticationType = (OAuth2ClientCredentialsAuthenticationType) connectionModel.getAuthenticationType();
    assertThat(authenticationType.getRefreshUrl(), equalTo("http://localhost/refresh"));
    assertThat(authenticationType.getScopes().get(0), is("test"));
    assertThat(authenticationType.getTokenUrl(), is("http://localhost/token"));

    assertThat(connectionModel.getTestConnection(), is(nullValue()));
    assertThat(connectorModel.getHasExtensions(), equalTo(hasExtension));
  }

  /**
   * For the implicit variant the connection name appears in double quotes in its reference, for
   * example connections."oauth2Implicit", unlike the two OAuth checks above.
   */
  private static void assertOAuthImplicitConnection(FlowConnectionProviderModel connectorModel, boolean hasExtension, String name) {
    // oauth connection
    FlowConnectionProviderModel connectionModel = connectorModel;

    assertThat(connectionModel.getModelReference().isPresent(), is(true));
    assertThat(connectionModel.getModelReference().get(), equalTo("test001::Connector::connector.connections." + "\"" +name + "\""));

    Holder<OAuth2ImplicitAuthenticationType> httpAuthenticationTypeHolder = new Holder<>();
    connectionModel.getAuthenticationType().accept(at -> {
      httpAuthenticationTypeHolder.setValue((OAuth2ImplicitAuthenticationType) at);
    });
    OAuth2ImplicitAuthenticationType httpAuthenticationType = httpAuthenticationTypeHolder.getValue();
    assertThat(httpAuthenticationType.getType(), equalTo(HttpAuthenticationType.Type.oauth2));
    assertThat(httpAuthenticationType.getSubType().get(), is("implicit"));

    DWType inputType = connectionModel.getInputType().getDataType();
    assertThat(inputType, instanceOf(ObjectType.class));
    assertThat(List.of(((ObjectType) inputType).getProperties()), contains(
            ObjectFieldMatcher.fieldLike("baseUri", StringType.class, true),
            ObjectFieldMatcher.fieldLike("accessToken", StringType.class, true)
    ));

    OAuth2ImplicitAuthenticationType authenticationType = (OAuth2ImplicitAuthenticationType) connectionModel.getAuthenticationType();
    assertThat(authenticationType.getRefreshUrl(), equalTo(null));
    // Scopes are expected to be null here rather than an empty list, so a loader that defaulted to
    // an empty list would fail this check.
    assertThat(authenticationType.getScopes(), equalTo(null));
    assertThat(authenticationType.getAuthorizationUrl(), is("http://localhost/authorize"));

    assertThat(connectionModel.getTestConnection(), is(nullValue()));
    assertThat(connectorModel.getHasExtensions(), equalTo(hasExtension));
  }

  /**
   * Exactly five connections in a fixed order: basic, API key, client credentials named "oauth",
   * authorization code with extensions, and implicit. Each helper reads its own index.
   */
  private static void assertConnections(FlowConnectorModel connectorModel) {
    assertThat(connectorModel.getConnections(), hasSize(5));
    assertBasicConnection(connectorModel);
    assertApiKeyConnection(connectorModel);
    assertOAuthClientCredentialsConnection(connectorModel.getConnections().get(2), false, "oauth");
    assertOAuthAuthorizationCodeConnection(connectorModel.getConnections().get(3), true, "oAuthAuthorizationCodeExtensions");
    assertOAuthImplicitConnection(connectorModel.getConnections().get(4), false, "oauth2Implicit");
  }

  /**
   * The parameter is marked nullable, so the first assertion fails the test with an assertion
   * error before getModelReference can be called on null.
   */
  private static void assertTestConnection(@Nullable TestConnectionModel testConnection) {
    assertThat(testConnection, is(not(nullValue())));
    assertThat(testConnection.getModelReference().isPresent(), is(true));
    assertThat(testConnection.getModelReference().get(), equalTo("test001::Connector::connector.testConnection"));
  }

  /**
   * Exactly one icon is expected, with its resource given as a relative path under icon/.
   */
  private static void assertIcons(FlowConnectorModel connectorModel) {
    assertThat(connectorModel.getIcons(), hasSize(1));
    IconMetadata iconMetadata = connectorModel.getIcons().get(0);
    assertThat(iconMetadata.getName(), equalTo("Twilio"));
    assertThat(iconMetadata.getAlternateText(), equalTo("Twilio Connector"));
    assertThat(iconMetadata.getResource(), equalTo("icon/twilio.svg"));
  }

  /**
   * A connector module that declares no icon must fail to load; the outer message names the module
   * and the cause states that at least one icon is required.
   */
  @Test
  void loadsConnectorModelWithoutIcon() {
    Exception exception = assertThrows(RuntimeException.class, () -> flowLoader.loadModule("connectorWithoutIcon::Connector",
            new FlowConnectorLoader.ExtraData("1.2.3", ReleaseStatus.GA)));
    assertThat(exception.getMessage(), containsString("There was an error while describing model for: connectorWithoutIcon::Connector"));

    assertThat(exception.getCause().getMessage(), containsString("At least one IconMetadata is required"));
  }
  /**
   * Two connections sharing type oauth2 and subtype authorizationCode are rejected, and the cause
   * message names both clashing connections.
   */
  @Test
  void loadsConnectorModelWithMultipleConnectionsOfSameType() {
    Exception exception = assertThrows(RuntimeException.class, () -> flowLoader.loadModule("connectorWithMultipleConnectionsOfSameType::Connector",
            new FlowConnectorLoader.ExtraData("1.2.3", ReleaseStatus.GA)));
    assertThat(exception.getMessage(), containsString("There was an error while describing model for: connectorWithMultipleConnectionsOfSameType::Connector::connector"));

    assertThat(exception.getCause().getMessage(), containsString("Multiple connections found with the same authentication type and subtype: type='oauth2' subtype='authorizationCode' (connections 'oauth' and 'oAuthAuthorizationCodeExtensions'"));
  }

  /**
   * Loads the query builder connector and checks its metadata, then serializes it to a JSON string
   * and deserializes it back, so the metadata markers must survive the round trip.
   */
  @Test
  void testLoadQueryBuilder() {
    // full model
    FlowConnectorModel connectorModel = flowLoader.loadModule("querybuilder::Connector",
        new FlowConnectorLoader.ExtraData("0.0.1", ReleaseStatus.PILOT));
    assertQueryBuilderMetadata(connectorModel);

    // serialized model
    FlowModelSerializer flowModelSerializer = new FlowModelSerializer();
    String serializedConnectorModel  = flowModelSerializer.serialize(connectorModel);
    // Gson maps a top-level JSON object to a Map when asked for Object.class, which is what this
    // unchecked cast relies on.
    connectorModel = flowModelSerializer.deserialize((Map<String, Object>) new Gson().fromJson(serializedConnectorModel, Object.class));
    assertQueryBuilderMetadata(connectorModel);
  }

  /**
   * Same load, serialize and reload pattern as the query builder test, applied to the batch
   * configuration of the first operation.
   */
  @Test
  void testLoadBatch() {
    // full model
    FlowConnectorModel connectorModel = flowLoader.loadModule("batch::Connector",
        new FlowConnectorLoader.ExtraData("0.0.1", ReleaseStatus.PILOT));
    assertBatch(connectorModel);

    // serialized model
    FlowModelSerializer flowModelSerializer = new FlowModelSerializer();
    String serializedConnectorModel  = flowModelSerializer.serialize(connectorModel);
    connectorModel = flowModelSerializer.deserialize((Map<String, Object>) new Gson().fromJson(serializedConnectorModel, Object.class));
    assertBatch(connectorModel);
  }

  /**
   * The cause message must name all three bad references, covering collecting, partitioning and
   * correlation, so validation reports every invalid field instead of stopping at the first.
   */
  @Test
  void testLoadBatchRejectsInvalidFieldReferences() {
    final Exception exception = assertThrows(RuntimeException.class,
        () -> flowLoader.loadModule("batchInvalidFields::Connector",
        new FlowConnectorLoader.ExtraData("0.0.1", ReleaseStatus.PILOT)));
    assertThat(exception.getMessage(),
        containsString("There was an error while describing model for: batchInvalidFields::Connector::connector"));
    final String causeMessage = exception.getCause().getMessage();
    assertThat(causeMessage,
        containsString("Invalid batch field reference '/inputINVALID' in inputRecords.collecting: field not found in type"));
    assertThat(causeMessage,
        containsString("Invalid batch field reference '/actionINVALID' in inputRecords.partitioning: field not found in type"));
    assertThat(causeMessage,
        containsString("Invalid batch field reference '/inputINVALID' in correlation.keys.inputField: field not found in type"));
  }

  /**
   * Correlation key fields must point at Array-typed fields on both the input and output side;
   * each side gets its own message in the cause.
   */
  @Test
  void testLoadBatchRejectsNonArrayCorrelationFields() {
    final Exception exception = assertThrows(RuntimeException.class,
        () -> flowLoader.loadModule("batchNonArrayCorrelation::Connector",
        new FlowConnectorLoader.ExtraData("0.0.1", ReleaseStatus.PILOT)));
    final String causeMessage = exception.getCause().getMessage();
    assertThat(causeMessage,
        containsString("Invalid batch field reference '/action' in correlation.keys.inputField: expected Array type"));
    assertThat(causeMessage,
        containsString("Invalid batch field reference '/status' in correlation.keys.outputField: expected Array type"));
  }

  /**
   * A collecting field that resolves to a non-array type is rejected, with the path /action quoted
   * in the message.
   */
  @Test
  void testLoadBatchRejectsNonArrayCollectingFields() {
    final Exception exception = assertThrows(RuntimeException.class,
        () -> flowLoader.loadModule("batchNonArrayCollecting::Connector",
        new FlowConnectorLoader.ExtraData("0.0.1", ReleaseStatus.PILOT)));
    final String causeMessage = exception.getCause().getMessage();
    assertThat(causeMessage, containsString("/action"));
    assertThat(causeMessage,
        containsString("Invalid batch field reference '/action' in inputRecords.collecting: expected Array type"));
  }

  /**
   * The first operation's batch setup: a total size of 100 and a single-partition input with one
   * ADD collector and two EQUALS partitioners, correlated by INDEX.
   */
  private void assertBatch(FlowConnectorModel connectorModel) {
    FlowOperationModel operationBatch = (FlowOperationModel) connectorModel.getOperations().get(0);
    assertThat(operationBatch.getBatch(), notNullValue());
    assertThat(operationBatch.getBatch().totalBatchSize(), equalTo(100));

    // The cast fails the test if inputRecords was loaded or deserialized as any strategy other
    // than SinglePartitionStrategy.
    SinglePartitionStrategy input = (SinglePartitionStrategy) operationBatch.getBatch().inputRecords();
    assertThat(input.by(), equalTo(BatchRecordsKind.SINGLE));
    assertThat(input.collecting().size(), equalTo(1));
    assertThat(input.collecting().get(0).by(), equalTo(CollectKind.ADD));
    assertThat(input.partitioning().size(), equalTo(2));
    assertThat(input.partitioning().get(0).by(), equalTo(PartitionKind.EQUALS));
    assertThat(input.partitioning().get(1).by(), equalTo(PartitionKind.EQUALS));

    assertThat(operationBatch.getBatch().correlation().by(), equalTo(CorrelationKind.INDEX));
  }

  /**
   * The operation and the trigger are expected to share one query builder input type, reached by
   * resolving each one's SimpleReferenceType to its ObjectType.
   */
  private static void assertQueryBuilderMetadata(FlowConnectorModel connectorModel) {
    // test input models
    OperationModel operation = connectorModel.getOperation("queryBuilder");
    TriggerModel trigger = connectorModel.getTrigger("queryBuilderTrigger");
    ObjectType inputType = (ObjectType) (((SimpleReferenceType) operation.getInputType().getDataType())).resolveType();
    ObjectType triggerInputType = (ObjectType) (((SimpleReferenceType) trigger.getInputType().getDataType())).resolveType();
    // is() compares with equals, so the two resolved types must be equal, not necessarily the same
    // instance.
    assertThat(inputType, is(triggerInputType));

    assertThat(inputType, is(notNullValue()));
    assertThat(FlowMetadataUtils.isQueryBuilder(inputType), is(true));
    // Property positions matter: 0 carries a value provider, 1 is the field selector, 2 the result
    // set filter, 3 the field limit, 4 a plain field and 5 the field order.
    assertThat(MetadataUtils.getValueProvider(inputType.getProperties()[0].getValue()).isPresent(), is(true));
    assertThat(FlowMetadataUtils.isFieldSelector(inputType.getProperties()[1].getValue()), is(true));

    // The field selector's discriminator is keyed on "kind" with two choices, ALL and CUSTOM, and
    // defaults to ALL.
    Discriminator discriminator = MetadataUtils.getDiscriminator(inputType.getProperties()[1].getValue()).get();
    assertThat(discriminator.getKey(), is("kind"));
    assertThat(discriminator.getDefaultSelection(), is("ALL"));

    assertThat(discriminator.getValues().get(0).getValue(), is("ALL"));
    assertThat(discriminator.getValues().get(0).getLabel(), is("Select All Fields"));
    assertThat(discriminator.getValues().get(1).getValue(), is("CUSTOM"));
    assertThat(discriminator.getValues().get(1).getLabel(), is("Select Custom Fields"));

    // The filter's discriminator has the same key but four choices, NONE, AND, OR and CUSTOM, and
    // no default selection.
    discriminator = MetadataUtils.getDiscriminator(inputType.getProperties()[2].getValue()).get();
    assertThat(discriminator.getKey(), is("kind"));
    assertThat(discriminator.getDefaultSelection(), is(nullValue()));

    assertThat(discriminator.getValues().get(0).getValue(), is("NONE"));
    assertThat(discriminator.getValues().get(0).getLabel(), is("None - Get All Records"));
    assertThat(discriminator.getValues().get(1).getValue(), is("AND"));
    assertThat(discriminator.getValues().get(1).getLabel(), is("All Conditions Are Met (AND)"));
    assertThat(discriminator.getValues().get(2).getValue(), is("OR"));
    assertThat(discriminator.getValues().get(2).getLabel(), is("Any Condition Is Met (OR)"));
    assertThat(discriminator.getValues().get(3).getValue(), is("CUSTOM"));
    assertThat(discriminator.getValues().get(3).getLabel(), is("Custom Condition Logic Is Met"));

    assertThat(FlowMetadataUtils.isResultSetFilter(inputType.getProperties()[2].getValue()), is(true));

    assertThat(FlowMetadataUtils.isFieldLimit(inputType.getProperties()[3].getValue()), is(true));

    assertThat(FlowMetadataUtils.isFieldOrder(inputType.getProperties()[5].getValue()), is(true));

    // Property 4 serves as the control case: none of the query builder markers and no
    // discriminator may be reported for it.
    DWType value = inputType.getProperties()[4].getValue();
    assertThat(FlowMetadataUtils.isQueryBuilder(value), is(false));
    assertThat(FlowMetadataUtils.isFieldSelector(value), is(false));
    assertThat(FlowMetadataUtils.isFieldOrder(value), is(false));

    // The field order list is bounded to between 1 and 10 entries.
    assertThat(MetadataUtils.getMinSize(inputType.getProperties()[5].getValue()).get(), is(1));
    assertThat(MetadataUtils.getMaxSize(inputType.getProperties()[5].getValue()).get(), is(10));

    assertThat(FlowMetadataUtils.isFieldLimit(value), is(false));
    assertThat(MetadataUtils.getDiscriminator(value).isPresent(), is(false));
    assertThat(FlowMetadataUtils.isResultSetFilter(value), is(false));
  }
}
