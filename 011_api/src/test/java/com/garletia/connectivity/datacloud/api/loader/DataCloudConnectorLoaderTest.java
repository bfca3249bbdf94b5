/*
 * Loads sample connector declarations through the DataWeave scripting engine and checks the Data
 * Cloud connector models that come back. Each test builds its own engine and a LanguageModelLoader
 * from the factory's loader and the fully qualified name of the DataCloudConnectorElement type. It
 * then calls loadConnector with one of the reference constants and asserts on the returned model.
 * The checks cover connector metadata, connection providers and their model references, the test
 * connection, the objects map with each object's field types, the config map, and a field pattern
 * read through DataCloudMetadataHelper. No state is shared between tests, so they can run in any
 * order.
 */
package com.garletia.connectivity.datacloud.api.loader;

import static java.util.stream.Collectors.toMap;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.instanceOf;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.nullValue;

import com.garletia.connectivity.datacloud.api.model.DataCloudConnectionModel;
import com.garletia.connectivity.datacloud.api.model.DataCloudConnectorModel;
import com.garletia.connectivity.datacloud.api.model.DataCloudObjectModel;
import com.garletia.connectivity.datacloud.api.utils.DataCloudMetadataHelper;
import com.garletia.connectivity.linkweave.api.loader.LanguageModelLoader;
import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.NumberType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.StringType;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.runtime.DataWeaveScriptingEngine;
import org.mule.weave.v2.runtime.SimpleModuleComponentFactory;

class DataCloudConnectorLoaderTest {

  /**
   * Connector references passed to loadConnector as "::" separated paths. The tests expect the
   * connector model reference to equal the string passed in. The connection and test-connection
   * references are expected as the same string with ".connection" or ".testConnection" appended,
   * so DEMO_CONNECTOR_REFERENCE yields connectors::demo::Connector::connector.connection.
   */
  public static final String TWILIO_CONNECTOR_REFERENCE = "connectors::twilio::Connector::connector";
  public static final String DEMO_CONNECTOR_REFERENCE = "connectors::demo::Connector::connector";
  public static final String BASIC_CONNECTOR_REFERENCE = "connectors::basicconnector::Connector::connector";
  public static final String TRIGGERS_CONNECTOR_REFERENCE = "connectors::triggers::Connector::connector";

  /**
   * References for the tests that check several connection providers, the connector config map,
   * and pattern annotations on provider input fields.
   */
  public static final String WEATHER_CONNECTOR_REFERENCE = "connectors::weather::Connector::connector";
  public static final String DATE_FORMAT_CONNECTOR_REFERENCE = "connectors::dateformat::Connector::connector";
  public static final String PATTERN_CONNECTOR_REFERENCE = "connectors::patternannotation::Connector::connector";

  @Test
  void describeDemoConnectorTest() {

    // A fresh engine per test keeps the tests independent of one another;
    // SimpleModuleComponentFactory.apply() supplies the component factory the engine is built
    // with.
    DataWeaveScriptingEngine dataWeaveEngine = new DataWeaveScriptingEngine(SimpleModuleComponentFactory.apply());
    // The third argument is the fully qualified DataWeave name of the connector element type
    // handed to the loader. Every test passes the same name, so changing it means changing all
    // seven tests.
    LanguageModelLoader<DataCloudConnectorModel, DataCloudConnectorModel.Builder> modelLoader =
        new LanguageModelLoader<>(dataWeaveEngine, new DataCloudModelLoaderFactory().create(),
                                  NameIdentifier
                                      .fromFQN(
                                               "com::mulesoft::connectivity::datacloud::Metadata::DataCloudConnectorElement"));

    // loadConnector resolves the reference and fills a DataCloudConnectorModel through the Builder
    // named in the type parameters. Any exception thrown while loading fails the test before the
    // first assertion runs.
    DataCloudConnectorModel connectorModel = modelLoader.loadConnector(DEMO_CONNECTOR_REFERENCE);

    // The demo connector gives name, label and ingress description three different values, so
    // these assertions would catch two of these fields being swapped.
    assertThat(connectorModel.getName(), equalTo("Demo Connector"));
    assertThat(connectorModel.getLabel(), equalTo("Label for de Demo Connector"));
    assertThat(connectorModel.getIngressDescription(), equalTo("Ingress description for the Demo Connector"));
    // The release level is compared by its enum constant name, so the constant itself is checked
    // rather than any display text.
    assertThat(connectorModel.getReleaseLevel().name(), equalTo("IN_DEV"));
    assertThat(connectorModel.getFeatures(), hasSize(2));
    // contains requires exactly these elements in this order. An extra feature, or the same two
    // features swapped, fails here even though hasSize(2) above passes.
    assertThat(connectorModel.getFeatures().stream().map(Enum::name).toList(), contains("INGRESS", "OBJECTBASED"));
    assertThat(connectorModel.getVersion(), equalTo("0.0.1"));
    assertThat(connectorModel.getVendor(), equalTo("Mulesoft"));
    // The model reference is an Optional; checking isPresent first means a missing reference fails
    // with a clear assertion instead of a NoSuchElementException from get() below.
    assertThat(connectorModel.getModelReference().isPresent(), is(true));
    assertThat(connectorModel.getModelReference().get(), equalTo(DEMO_CONNECTOR_REFERENCE));

    // Exactly one connection is expected, so get(0) is the only provider. Its reference must be
    // the connector reference followed by ".connection".
    assertThat(connectorModel.getConnections(), hasSize(1));
    DataCloudConnectionModel dataCloudConnectionModel = connectorModel.getConnections().get(0);
    ConnectionProviderModel connectionModel = dataCloudConnectionModel.getConnectionProviderModel();
    assertThat(connectionModel.getModelReference().isPresent(), is(true));
    assertThat(connectionModel.getModelReference().get(),
               equalTo(DEMO_CONNECTOR_REFERENCE + ".connection"));

    // The test connection is read here from the connector model itself. The weather test instead
    // reads one from each connection provider.
    TestConnectionModel testConnection = connectorModel.getTestConnection();
    assertThat(testConnection, is(Matchers.not(nullValue())));
    assertThat(testConnection.getModelReference().isPresent(), is(true));
    assertThat(testConnection.getModelReference().get(),
               equalTo(DEMO_CONNECTOR_REFERENCE + ".testConnection"));
    assertThat(connectorModel.getObjects().isEmpty(), is(false));
    // getObjects is a map keyed by object name, and the name stored on each object is expected to
    // equal its key.
    assertThat(connectorModel.getObjects().get("Pet"), is(Matchers.not(nullValue())));
    assertThat(connectorModel.getObjects().get("Pet").getName(), equalTo("Pet"));
    // The cast assumes the object's DataWeave data type is an ObjectType; any other type throws
    // ClassCastException and fails the test.
    ObjectType pet = (ObjectType) connectorModel.getObjects().get("Pet").getMetadataType().getDataType();
    // Maps each property's key name to its value type. toMap throws IllegalStateException on a
    // repeated key name, so a duplicated field fails here before the size check.
    Map<Object, Object> fields =
        Arrays.stream(pet.getProperties()).collect(toMap(KeyValuePairType::getKeyName, KeyValuePairType::getValue));
    // Three entries means Pet declares exactly name, tag and id. A missing or extra field changes
    // the count, and the instanceOf checks below pin the type of each field.
    assertThat(fields.entrySet(), hasSize(3));
    assertThat(fields.get("name"), is(instanceOf(StringType.class)));
    assertThat(fields.get("tag"), is(instanceOf(StringType.class)));
    assertThat(fields.get("id"), is(instanceOf(NumberType.class)));
  }

  @Test
  void describeTwilioConnectorTest() {

    DataWeaveScriptingEngine dataWeaveEngine = new DataWeaveScriptingEngine(SimpleModuleComponentFactory.apply());
    LanguageModelLoader<DataCloudConnectorModel, DataCloudConnectorModel.Builder> modelLoader =
        new LanguageModelLoader<>(dataWeaveEngine, new DataCloudModelLoaderFactory().create(),
                                  NameIdentifier
                                      .fromFQN(
                                               "com::mulesoft::connectivity::datacloud::Metadata::DataCloudConnectorElement"));

    // Same setup as the demo test, for a connector with more objects and larger ones.
    DataCloudConnectorModel connectorModel = modelLoader.loadConnector(TWILIO_CONNECTOR_REFERENCE);

    assertThat(connectorModel.getName(), equalTo("Twilio Connector"));
    assertThat(connectorModel.getLabel(), equalTo("Twilio Connector"));
    // This connector's label and ingress description both equal its name, unlike the demo
    // connector, where each value differs.
    assertThat(connectorModel.getIngressDescription(), equalTo("Twilio Connector"));
    assertThat(connectorModel.getReleaseLevel().name(), equalTo("IN_DEV"));
    assertThat(connectorModel.getFeatures(), hasSize(2));
    assertThat(connectorModel.getFeatures().stream().map(Enum::name).toList(), contains("INGRESS", "OBJECTBASED"));
    assertThat(connectorModel.getVersion(), equalTo("0.0.1"));
    assertThat(connectorModel.getVendor(), equalTo("Mulesoft"));
    assertThat(connectorModel.getModelReference().isPresent(), is(true));
    assertThat(connectorModel.getModelReference().get(), equalTo(TWILIO_CONNECTOR_REFERENCE));

    assertThat(connectorModel.getConnections(), hasSize(1));
    DataCloudConnectionModel dataCloudConnectionModel = connectorModel.getConnections().get(0);
    ConnectionProviderModel connectionModel = dataCloudConnectionModel.getConnectionProviderModel();
    assertThat(connectionModel.getModelReference().isPresent(), is(true));
    assertThat(connectionModel.getModelReference().get(),
               equalTo(TWILIO_CONNECTOR_REFERENCE + ".connection"));

    TestConnectionModel testConnection = connectorModel.getTestConnection();
    assertThat(testConnection, is(Matchers.not(nullValue())));
    assertThat(testConnection.getModelReference().isPresent(), is(true));
    assertThat(testConnection.getModelReference().get(),
               equalTo(
                       TWILIO_CONNECTOR_REFERENCE + ".testConnection"));

    // The objects map must not be empty; the lookups below then check for specific keys.
    assertThat(connectorModel.getObjects().isEmpty(), is(false));

    assertThat(connectorModel.getObjects().get("Account"), is(Matchers.not(nullValue())));
    assertThat(connectorModel.getObjects().get("Account").getName(), equalTo("Account"));
    assertThat(connectorModel.getObjects().get("Account").getMetadataType(), is(Matchers.not(nullValue())));
    ObjectType account = (ObjectType) connectorModel.getObjects().get("Account").getMetadataType().getDataType();
    Map<Object, Object> fields =
        Arrays.stream(account.getProperties()).collect(toMap(KeyValuePairType::getKeyName, KeyValuePairType::getValue));
    // Only the count and two of the ten Account fields are type-checked, so the other eight fields
    // can change type without failing this test.
    assertThat(fields.entrySet(), hasSize(10));
    assertThat(fields.get("sid"), is(instanceOf(StringType.class)));
    assertThat(fields.get("friendly_name"), is(instanceOf(StringType.class)));

    assertThat(connectorModel.getObjects().get("Message"), is(Matchers.not(nullValue())));
    assertThat(connectorModel.getObjects().get("Message").getName(), equalTo("Message"));
    assertThat(connectorModel.getObjects().get("Message").getMetadataType(), is(Matchers.not(nullValue())));
    ObjectType message = (ObjectType) connectorModel.getObjects().get("Message").getMetadataType().getDataType();
    // The fields variable is reused for Message, but the map is rebuilt from Message's properties,
    // so no Account entries carry over into the count below.
    fields =
        Arrays.stream(message.getProperties()).collect(toMap(KeyValuePairType::getKeyName, KeyValuePairType::getValue));
    // Message must carry exactly twenty distinct property names, with sid and body typed as
    // strings.
    assertThat(fields.entrySet(), hasSize(20));
    assertThat(fields.get("sid"), is(instanceOf(StringType.class)));
    assertThat(fields.get("body"), is(instanceOf(StringType.class)));
  }

  @Test
  void describeBasicConnectorTest() {

    DataWeaveScriptingEngine dataWeaveEngine = new DataWeaveScriptingEngine(SimpleModuleComponentFactory.apply());
    LanguageModelLoader<DataCloudConnectorModel, DataCloudConnectorModel.Builder> modelLoader =
        new LanguageModelLoader<>(dataWeaveEngine, new DataCloudModelLoaderFactory().create(),
                                  NameIdentifier
                                      .fromFQN(
                                               "com::mulesoft::connectivity::datacloud::Metadata::DataCloudConnectorElement"));

    // This connector also declares a description, which is asserted here but not in the demo test.
    DataCloudConnectorModel connectorModel = modelLoader.loadConnector(BASIC_CONNECTOR_REFERENCE);
    assertThat(connectorModel.getName(), equalTo("Basic Connector"));
    assertThat(connectorModel.getLabel(), equalTo("Label for the Basic Connector"));
    assertThat(connectorModel.getDescription(), equalTo("Description for the Basic Connector"));
    assertThat(connectorModel.getIngressDescription(), equalTo("Basic Connector"));
    assertThat(connectorModel.getReleaseLevel().name(), equalTo("IN_DEV"));
    assertThat(connectorModel.getFeatures(), hasSize(2));
    assertThat(connectorModel.getFeatures().stream().map(Enum::name).toList(), contains("INGRESS", "OBJECTBASED"));
    assertThat(connectorModel.getVersion(), equalTo("0.0.1"));
    assertThat(connectorModel.getVendor(), equalTo("Mulesoft"));
    assertThat(connectorModel.getModelReference().isPresent(), is(true));
    assertThat(connectorModel.getModelReference().get(), equalTo(BASIC_CONNECTOR_REFERENCE));

    assertThat(connectorModel.getConnections(), hasSize(1));
    DataCloudConnectionModel dataCloudConnectionModel = connectorModel.getConnections().get(0);
    ConnectionProviderModel connectionModel = dataCloudConnectionModel.getConnectionProviderModel();
    assertThat(connectionModel.getModelReference().isPresent(), is(true));
    assertThat(connectionModel.getModelReference().get(),
               equalTo(BASIC_CONNECTOR_REFERENCE + ".connection"));

    TestConnectionModel testConnection = connectorModel.getTestConnection();
    assertThat(testConnection, is(Matchers.not(nullValue())));
    assertThat(testConnection.getModelReference().isPresent(), is(true));
    assertThat(testConnection.getModelReference().get(),
               equalTo(
                       BASIC_CONNECTOR_REFERENCE + ".testConnection"));

    assertThat(connectorModel.getObjects().isEmpty(), is(false));

    assertThat(connectorModel.getObjects().get("Accessory"), is(Matchers.not(nullValue())));
    assertThat(connectorModel.getObjects().get("Accessory").getName(), equalTo("Accessory"));
    assertThat(connectorModel.getObjects().get("Accessory").getMetadataType(), is(Matchers.not(nullValue())));
    // The local named account holds the Accessory type. For the three objects in this test only
    // field counts are checked, not field types.
    ObjectType account = (ObjectType) connectorModel.getObjects().get("Accessory").getMetadataType().getDataType();
    Map<Object, Object> fields =
        Arrays.stream(account.getProperties()).collect(toMap(KeyValuePairType::getKeyName, KeyValuePairType::getValue));
    assertThat(fields.entrySet(), hasSize(5));

    assertThat(connectorModel.getObjects().get("MedicalRecord"), is(Matchers.not(nullValue())));
    assertThat(connectorModel.getObjects().get("MedicalRecord").getName(), equalTo("MedicalRecord"));
    assertThat(connectorModel.getObjects().get("MedicalRecord").getMetadataType(), is(Matchers.not(nullValue())));
    ObjectType message = (ObjectType) connectorModel.getObjects().get("MedicalRecord").getMetadataType().getDataType();
    fields =
        Arrays.stream(message.getProperties()).collect(toMap(KeyValuePairType::getKeyName, KeyValuePairType::getValue));
    // MedicalRecord must have exactly five distinct property names, the same count as Accessory.
    assertThat(fields.entrySet(), hasSize(5));

    assertThat(connectorModel.getObjects().get("Pet"), is(Matchers.not(nullValue())));
    assertThat(connectorModel.getObjects().get("Pet").getName(), equalTo("Pet"));
    assertThat(connectorModel.getObjects().get("Pet").getMetadataType(), is(Matchers.not(nullValue())));
    ObjectType pet = (ObjectType) connectorModel.getObjects().get("Pet").getMetadataType().getDataType();
    fields =
        Arrays.stream(pet.getProperties()).collect(toMap(KeyValuePairType::getKeyName, KeyValuePairType::getValue));
    // Pet here also has three fields, but its field types are not checked in this test.
    assertThat(fields.entrySet(), hasSize(3));
  }

  @Test
  void describeTriggerConnectorTest() {

    DataWeaveScriptingEngine dataWeaveEngine = new DataWeaveScriptingEngine(SimpleModuleComponentFactory.apply());
    LanguageModelLoader<DataCloudConnectorModel, DataCloudConnectorModel.Builder> modelLoader =
        new LanguageModelLoader<>(dataWeaveEngine, new DataCloudModelLoaderFactory().create(),
                                  NameIdentifier
                                      .fromFQN(
                                               "com::mulesoft::connectivity::datacloud::Metadata::DataCloudConnectorElement"));

    // Loads the triggers connector, which must still report the same two features in the same
    // order as the demo connector.
    DataCloudConnectorModel connectorModel = modelLoader.loadConnector(TRIGGERS_CONNECTOR_REFERENCE);

    assertThat(connectorModel.getName(), equalTo("Triggers Connector"));
    assertThat(connectorModel.getLabel(), equalTo("Label for the Triggers Connector"));
    assertThat(connectorModel.getDescription(), equalTo("Description for the Triggers Connector"));
    assertThat(connectorModel.getIngressDescription(), equalTo("Ingress description for Triggers Connector"));
    assertThat(connectorModel.getReleaseLevel().name(), equalTo("IN_DEV"));
    assertThat(connectorModel.getFeatures(), hasSize(2));
    assertThat(connectorModel.getFeatures().stream().map(Enum::name).toList(), contains("INGRESS", "OBJECTBASED"));
    assertThat(connectorModel.getVersion(), equalTo("0.0.1"));
    assertThat(connectorModel.getVendor(), equalTo("Mulesoft"));
    assertThat(connectorModel.getModelReference().isPresent(), is(true));
    assertThat(connectorModel.getModelReference().get(), equalTo(TRIGGERS_CONNECTOR_REFERENCE));

    assertThat(connectorModel.getConnections(), hasSize(1));
    DataCloudConnectionModel dataCloudConnectionModel = connectorModel.getConnections().get(0);
    ConnectionProviderModel connectionModel = dataCloudConnectionModel.getConnectionProviderModel();
    assertThat(connectionModel.getModelReference().isPresent(), is(true));
    assertThat(connectionModel.getModelReference().get(),
               equalTo(TRIGGERS_CONNECTOR_REFERENCE + ".connection"));

    TestConnectionModel testConnection = connectorModel.getTestConnection();
    assertThat(testConnection, is(Matchers.not(nullValue())));
    assertThat(testConnection.getModelReference().isPresent(), is(true));
    assertThat(testConnection.getModelReference().get(),
               equalTo(
                       TRIGGERS_CONNECTOR_REFERENCE + ".testConnection"));

    assertThat(connectorModel.getObjects().isEmpty(), is(false));

    // Songs is the only object this test inspects, and it must carry exactly two properties.
    assertThat(connectorModel.getObjects().get("Songs"), is(Matchers.not(nullValue())));
    assertThat(connectorModel.getObjects().get("Songs").getName(), equalTo("Songs"));
    assertThat(connectorModel.getObjects().get("Songs").getMetadataType(), is(Matchers.not(nullValue())));
    ObjectType account = (ObjectType) connectorModel.getObjects().get("Songs").getMetadataType().getDataType();
    Map<Object, Object> fields =
        Arrays.stream(account.getProperties()).collect(toMap(KeyValuePairType::getKeyName, KeyValuePairType::getValue));
    assertThat(fields.entrySet(), hasSize(2));
  }

  @Test
  void describeWeatherConnectorTest() {
    DataWeaveScriptingEngine dataWeaveEngine = new DataWeaveScriptingEngine(SimpleModuleComponentFactory.apply());
    LanguageModelLoader<DataCloudConnectorModel, DataCloudConnectorModel.Builder> modelLoader =
        new LanguageModelLoader<>(dataWeaveEngine, new DataCloudModelLoaderFactory().create(),
                                  NameIdentifier
                                      .fromFQN(
                                               "com::mulesoft::connectivity::datacloud::Metadata::DataCloudConnectorElement"));

    DataCloudConnectorModel connectorModel = modelLoader.loadConnector(WEATHER_CONNECTOR_REFERENCE);

    assertThat(connectorModel.getName(), equalTo("WeatherServiceConnector"));
    assertThat(connectorModel.getLabel(), equalTo("Weather Service Connector"));
    assertThat(connectorModel.getDescription(), equalTo("A connector for accessing weather information and forecasts"));
    assertThat(connectorModel.getIngressDescription(), equalTo("Weather Service Connector"));
    assertThat(connectorModel.getReleaseLevel().name(), equalTo("IN_DEV"));
    assertThat(connectorModel.getFeatures(), hasSize(2));
    // This connector lists FILEBASED instead of OBJECTBASED. It still has to come after INGRESS,
    // because contains checks order.
    assertThat(connectorModel.getFeatures().stream().map(Enum::name).toList(), contains("INGRESS", "FILEBASED"));
    assertThat(connectorModel.getVersion(), equalTo("0.0.1"));
    assertThat(connectorModel.getVendor(), equalTo("Mulesoft"));
    assertThat(connectorModel.getModelReference().isPresent(), is(true));
    assertThat(connectorModel.getModelReference().get(), equalTo(WEATHER_CONNECTOR_REFERENCE));

    // Three connection providers are expected and are checked by index. The loader must therefore
    // keep their declared order: basicAuth, restApiAuth, then graphApiAuth.
    assertThat(connectorModel.getConnections(), hasSize(3));
    DataCloudConnectionModel connectionModel = connectorModel.getConnections().get(0);

    assertThat(connectionModel.getName(), equalTo("basicAuth"));
    // Each provider must carry its own test connection. The connector-level getTestConnection is
    // not checked in this test.
    assertThat(connectionModel.getConnectionProviderModel().getTestConnection(), is(Matchers.not(nullValue())));

    connectionModel = connectorModel.getConnections().get(1);

    assertThat(connectionModel.getName(), equalTo("restApiAuth"));
    assertThat(connectionModel.getConnectionProviderModel().getTestConnection(), is(Matchers.not(nullValue())));

    connectionModel = connectorModel.getConnections().get(2);

    assertThat(connectionModel.getName(), equalTo("graphApiAuth"));
    assertThat(connectionModel.getConnectionProviderModel().getTestConnection(), is(Matchers.not(nullValue())));

    // The weather objects are only checked for presence and name; their metadata types are not
    // inspected.
    assertThat(connectorModel.getObjects().isEmpty(), is(false));

    assertThat(connectorModel.getObjects().get("CurrentWeather"), is(Matchers.not(nullValue())));
    assertThat(connectorModel.getObjects().get("CurrentWeather").getName(), equalTo("CurrentWeather"));

    assertThat(connectorModel.getObjects().get("Forecast"), is(Matchers.not(nullValue())));
    assertThat(connectorModel.getObjects().get("Forecast").getName(), equalTo("Forecast"));

    assertThat(connectorModel.getObjects().get("Alert"), is(Matchers.not(nullValue())));
    assertThat(connectorModel.getObjects().get("Alert").getName(), equalTo("Alert"));
  }

  @Test
  void describeTestConnectorWithDateFormatsTest() {
    // Same loader setup as the other tests; the fully qualified name is only split across two
    // string literals.
    DataWeaveScriptingEngine dataWeaveEngine = new DataWeaveScriptingEngine(SimpleModuleComponentFactory.apply());
    LanguageModelLoader<DataCloudConnectorModel, DataCloudConnectorModel.Builder> modelLoader =
        new LanguageModelLoader<>(dataWeaveEngine, new DataCloudModelLoaderFactory().create(),
                                  NameIdentifier.fromFQN("com::mulesoft::connectivity::datacloud::Metadata::" +
                                      "DataCloudConnectorElement"));

    DataCloudConnectorModel connectorModel = modelLoader.loadConnector(DATE_FORMAT_CONNECTOR_REFERENCE);

    assertThat(connectorModel.getName(),
               equalTo("DateFormatTestConnector"));
    // getConfig returns a map, which must be non-empty before the nested lookups below.
    assertThat(connectorModel.getConfig().isEmpty(), equalTo(false));
    // The raw Map cast assumes the dateFormats entry is itself a map keyed by format name. Its
    // values are compared as plain strings, so the patterns are not parsed here.
    assertThat(((Map) connectorModel.getConfig().get("dateFormats")).get("date"), equalTo("yyyy-MM-dd"));
    // In Java date pattern syntax the quoted T is a literal character between the date part and
    // the time part.
    assertThat(((Map) connectorModel.getConfig().get("dateFormats")).get("date-time"),
               equalTo("yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
  }

  @Test
  void describeTestConnectorWithPatternTest() {
    DataWeaveScriptingEngine dataWeaveEngine = new DataWeaveScriptingEngine(SimpleModuleComponentFactory.apply());
    LanguageModelLoader<DataCloudConnectorModel, DataCloudConnectorModel.Builder> modelLoader =
        new LanguageModelLoader<>(dataWeaveEngine, new DataCloudModelLoaderFactory().create(),
                                  NameIdentifier.fromFQN("com::mulesoft::connectivity::datacloud::Metadata::" +
                                      "DataCloudConnectorElement"));

    // Loads the connector whose first connection provider's input type carries a pattern
    // annotation on a field.
    DataCloudConnectorModel connectorModel = modelLoader.loadConnector(PATTERN_CONNECTOR_REFERENCE);

    assertThat(connectorModel.getName(), equalTo("Pattern Connector"));

    // Take the input type of the first connection provider
    TypeModel inputType = connectorModel.getConnections().get(0).getConnectionProviderModel().getInputType();
    // getDataType returns the DataWeave type behind the TypeModel. It has to be an object type for
    // the property lookup below to work.
    DWType weaveType = inputType.getDataType();

    // Check if the type is an object with field annotations
    assertThat(weaveType, instanceOf(ObjectType.class));
    // The cast is only reached after the instanceOf assertion above has passed, so it cannot
    // throw.
    ObjectType objectType = (ObjectType) weaveType;

    // Find the baseUri field
    Optional<KeyValuePairType> baseUriField = Arrays.stream(objectType.getProperties())
        .filter(field -> "baseUri".equals(field.getKeyName()))
        .findFirst();

    assertThat("baseUri field should exist", baseUriField.isPresent(), is(true));

    // Check if the pattern annotation is present and correct
    assertThat("baseUri field should have Pattern annotation",
               DataCloudMetadataHelper.getFieldPattern(baseUriField.get()),
               equalTo("^https://"));
  }
}
