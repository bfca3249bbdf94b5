/*
 * Integration tests that load connector definitions written in DataWeave and inspect the resulting
 * DataCloudConnectorModel. Each test builds its own scripting engine and a LanguageModelLoader.
 * That loader gets the factory's loader setup and the DataCloudConnectorElement root type, and
 * each test then calls loadConnector with a module path under connectors. Passing cases assert how
 * many objects the model holds and check properties of named objects. Failing cases expect a
 * RuntimeException whose cause is the IllegalStateException raised while the model is built, so
 * the assertions look at getCause() rather than the outer exception.
 */
package com.garletia.connectivity.datacloud.api.loader;

import com.garletia.connectivity.datacloud.api.model.DataCloudConnectionModel;
import com.garletia.connectivity.datacloud.api.model.DataCloudConnectorModel;
import com.garletia.connectivity.datacloud.api.model.DataCloudObjectModel;
import com.garletia.connectivity.linkweave.api.loader.LanguageModelLoader;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.runtime.DataWeaveScriptingEngine;
import org.mule.weave.v2.runtime.SimpleModuleComponentFactory;

class DataCloudObjectsLoaderTest {

  /**
   * Each CSV row gives a module path relative to connectors and the object count expected for it;
   * the count arrives as a string and is parsed with Integer.valueOf. For example,
   * "basicconnector::Connector::connector, 3" loads
   * connectors::basicconnector::Connector::connector and expects three objects.
   */
  @ParameterizedTest
  @CsvSource({"basicconnector::Connector::connector, 3",
      "objectVariants::Connector_1::connector, 1",
      "objectVariants::Connector_2::connector, 1",
      "objectVariants::Connector_3::connector, 1"
  })
  void objectReferencesTest(String connectorRelativeLocation, String expectedObjectCount) {
    DataWeaveScriptingEngine dataWeaveEngine = new DataWeaveScriptingEngine(SimpleModuleComponentFactory.apply());
    // The fully qualified name selects the DataWeave type the loader reads as the connector root,
    // and DataCloudModelLoaderFactory().create() supplies the loader setup passed in with the
    // engine.
    LanguageModelLoader<DataCloudConnectorModel, DataCloudConnectorModel.Builder> modelLoader =
        new LanguageModelLoader<>(dataWeaveEngine, new DataCloudModelLoaderFactory().create(),
            NameIdentifier.fromFQN("com::mulesoft::connectivity::datacloud::Metadata::DataCloudConnectorElement"));
    // Module paths use DataWeave's :: separators, and the test prefixes every row's location with
    // connectors:: to form the full path.
    DataCloudConnectorModel connectorModel =
        modelLoader.loadConnector("connectors::" + connectorRelativeLocation);
    Assertions.assertEquals(Integer.valueOf(expectedObjectCount), connectorModel.getObjects().size());
  }

  @Test
  void objectReferencingOperationWithNonObjectResultType() {
    // MARK: given
    DataWeaveScriptingEngine dataWeaveEngine = new DataWeaveScriptingEngine(SimpleModuleComponentFactory.apply());
    LanguageModelLoader<DataCloudConnectorModel, DataCloudConnectorModel.Builder> modelLoader =
        new LanguageModelLoader<>(dataWeaveEngine, new DataCloudModelLoaderFactory().create(),
            NameIdentifier.fromFQN("com::mulesoft::connectivity::datacloud::Metadata::DataCloudConnectorElement"));
    // MARK: when
    RuntimeException runtimeException = Assertions.assertThrows(
        RuntimeException.class,
        () -> modelLoader.loadConnector("connectors::objectVariants::Connector_4::connector")
    );
    // MARK: then
    Assertions.assertEquals(IllegalStateException.class, runtimeException.getCause().getClass());
    // An object backed by an operation whose result is Array<String> is rejected, and the exact
    // message names both the expected Object type and the type found.
    Assertions.assertEquals("Invalid weave type: expected Object but Array<String> found",
        runtimeException.getCause().getMessage());
  }

  /**
   * An operation with several success result types is accepted, unlike the non-object and Any
   * cases around it.
   */
  @Test
  void objectReferencingOperationWithMultipleSuccessResultTypes() {
    // MARK: given
    DataWeaveScriptingEngine dataWeaveEngine = new DataWeaveScriptingEngine(SimpleModuleComponentFactory.apply());
    LanguageModelLoader<DataCloudConnectorModel, DataCloudConnectorModel.Builder> modelLoader =
        new LanguageModelLoader<>(dataWeaveEngine, new DataCloudModelLoaderFactory().create(),
            NameIdentifier.fromFQN("com::mulesoft::connectivity::datacloud::Metadata::DataCloudConnectorElement"));
    // MARK: when
    DataCloudConnectorModel connectorModel =
        modelLoader.loadConnector("connectors::objectVariants::Connector_5::connector");
    // MARK: then
    Assertions.assertEquals(1, connectorModel.getObjects().size());
    // getObjects() is keyed by object name, so the single object loaded here is reachable under
    // MedicalRecord.
    Assertions.assertNotNull(connectorModel.getObjects().get("MedicalRecord"));
  }

  @Test
  void objectReferencingOperationWithAnyResultType() {
    // MARK: given
    DataWeaveScriptingEngine dataWeaveEngine = new DataWeaveScriptingEngine(SimpleModuleComponentFactory.apply());
    LanguageModelLoader<DataCloudConnectorModel, DataCloudConnectorModel.Builder> modelLoader =
        new LanguageModelLoader<>(dataWeaveEngine, new DataCloudModelLoaderFactory().create(),
            NameIdentifier.fromFQN("com::mulesoft::connectivity::datacloud::Metadata::DataCloudConnectorElement"));
    // MARK: when
    RuntimeException runtimeException = Assertions.assertThrows(
        RuntimeException.class,
        () -> modelLoader.loadConnector("connectors::objectVariants::Connector_6::connector")
    );
    // MARK: then
    Assertions.assertEquals(IllegalStateException.class, runtimeException.getCause().getClass());
    // An operation returning Any fails with its own message about the unsupported return type, not
    // with the type-mismatch message used for Array<String>.
    Assertions.assertEquals("Unsupported operation return type: `AnyType`",
        runtimeException.getCause().getMessage());
  }

  /**
   * An object referenced from a trigger rather than an operation still produces exactly one object
   * in the model.
   */
  @Test
  void objectReferencingSimpleTriggerTest() {
    // MARK: given
    DataWeaveScriptingEngine dataWeaveEngine = new DataWeaveScriptingEngine(SimpleModuleComponentFactory.apply());
    LanguageModelLoader<DataCloudConnectorModel, DataCloudConnectorModel.Builder> modelLoader =
        new LanguageModelLoader<>(dataWeaveEngine, new DataCloudModelLoaderFactory().create(),
            NameIdentifier.fromFQN("com::mulesoft::connectivity::datacloud::Metadata::DataCloudConnectorElement"));
    // MARK: when
    DataCloudConnectorModel connectorModel =
        modelLoader.loadConnector("connectors::triggers::Connector::connector");
    // MARK: then
    Assertions.assertEquals(1, connectorModel.getObjects().size());
  }

  /**
   * Every object that another object depends on must itself be listed as a connector object; here
   * Accessory depends on Pet, Pet is not listed, and the message names both objects.
   */
  @Test
  void objectDependencyOnNonExposedObject() {
    // MARK: given
    DataWeaveScriptingEngine dataWeaveEngine = new DataWeaveScriptingEngine(SimpleModuleComponentFactory.apply());
    LanguageModelLoader<DataCloudConnectorModel, DataCloudConnectorModel.Builder> modelLoader =
        new LanguageModelLoader<>(dataWeaveEngine, new DataCloudModelLoaderFactory().create(),
            NameIdentifier.fromFQN("com::mulesoft::connectivity::datacloud::Metadata::DataCloudConnectorElement"));
    // MARK: when
    RuntimeException exception = Assertions.assertThrows(
        RuntimeException.class,
        () -> modelLoader.loadConnector("connectors::invalid::MissingDependentConnector::connector")
    );
    // MARK: then
    Assertions.assertEquals("Object 'Accessory' depends on object 'Pet', which is not listed as a connector object",
            exception.getCause().getMessage());
  }

  @Test
  void objectReferencingContentProviderTest() {
    // MARK: given
    DataWeaveScriptingEngine dataWeaveEngine = new DataWeaveScriptingEngine(SimpleModuleComponentFactory.apply());
    LanguageModelLoader<DataCloudConnectorModel, DataCloudConnectorModel.Builder> modelLoader =
        new LanguageModelLoader<>(dataWeaveEngine, new DataCloudModelLoaderFactory().create(),
            NameIdentifier.fromFQN("com::mulesoft::connectivity::datacloud::Metadata::DataCloudConnectorElement"));
    // MARK: when
    DataCloudConnectorModel connectorModel =
        modelLoader.loadConnector("connectors::unstructured::Connector::connector");
    // MARK: then
    Assertions.assertEquals(1, connectorModel.getObjects().size());
    // Loading must keep the content provider attached to the Cars object, and not only create the
    // object itself.
    Assertions.assertNotNull(connectorModel.getObjects().get("Cars").getContentProvider());
  }

  @Test
  void objectReferencingContentProviderInvalidTest() {
    // MARK: given
    DataWeaveScriptingEngine dataWeaveEngine = new DataWeaveScriptingEngine(SimpleModuleComponentFactory.apply());
    LanguageModelLoader<DataCloudConnectorModel, DataCloudConnectorModel.Builder> modelLoader =
        new LanguageModelLoader<>(dataWeaveEngine, new DataCloudModelLoaderFactory().create(),
            NameIdentifier.fromFQN("com::mulesoft::connectivity::datacloud::Metadata::DataCloudConnectorElement"));
    // MARK: when
    Exception exception = Assertions.assertThrows(
        RuntimeException.class,
        () -> modelLoader.loadConnector("connectors::unstructured::connectorVariants::Connector::connector")
    );
    // MARK: then
    Assertions.assertInstanceOf(IllegalStateException.class, exception.getCause());
    // Only containment is asserted, so other text in the message around this sentence does not
    // fail the test.
    Assertions.assertTrue(exception.getCause().getMessage().contains("Content provider input fields are not present in result output fields."));
  }

  /**
   * Same content-provider check as above with nested fields: this variant loads with one object
   * and a provider on Cars, and Connector_3 below fails with the same field-mismatch message.
   */
  @Test
  void objectReferencingNestedContentProviderValidTest() {
    // MARK: given
    DataWeaveScriptingEngine dataWeaveEngine = new DataWeaveScriptingEngine(SimpleModuleComponentFactory.apply());
    LanguageModelLoader<DataCloudConnectorModel, DataCloudConnectorModel.Builder> modelLoader =
        new LanguageModelLoader<>(dataWeaveEngine, new DataCloudModelLoaderFactory().create(),
            NameIdentifier.fromFQN("com::mulesoft::connectivity::datacloud::Metadata::DataCloudConnectorElement"));
    // MARK: when
    DataCloudConnectorModel connectorModel =
        modelLoader.loadConnector("connectors::unstructured::connectorVariants::Connector_2::connector");
    // MARK: then
    Assertions.assertEquals(1, connectorModel.getObjects().size());
    Assertions.assertNotNull(connectorModel.getObjects().get("Cars").getContentProvider());
  }

  @Test
  void objectReferencingNestedContentProviderInvalidTest() {
    // MARK: given
    DataWeaveScriptingEngine dataWeaveEngine = new DataWeaveScriptingEngine(SimpleModuleComponentFactory.apply());
    LanguageModelLoader<DataCloudConnectorModel, DataCloudConnectorModel.Builder> modelLoader =
        new LanguageModelLoader<>(dataWeaveEngine, new DataCloudModelLoaderFactory().create(),
            NameIdentifier.fromFQN("com::mulesoft::connectivity::datacloud::Metadata::DataCloudConnectorElement"));
    // MARK: when
    Exception exception = Assertions.assertThrows(
        RuntimeException.class,
        () -> modelLoader.loadConnector("connectors::unstructured::connectorVariants::Connector_3::connector")
    );
    // MARK: then
    Assertions.assertInstanceOf(IllegalStateException.class, exception.getCause());
    Assertions.assertTrue(exception.getCause().getMessage().contains("Content provider input fields are not present in result output fields."));
  }

  @Test
  void objectReferencingContentProviderInvalidReturnTypeTest() {
    // MARK: given
    DataWeaveScriptingEngine dataWeaveEngine = new DataWeaveScriptingEngine(SimpleModuleComponentFactory.apply());
    LanguageModelLoader<DataCloudConnectorModel, DataCloudConnectorModel.Builder> modelLoader =
        new LanguageModelLoader<>(dataWeaveEngine, new DataCloudModelLoaderFactory().create(),
            NameIdentifier.fromFQN("com::mulesoft::connectivity::datacloud::Metadata::DataCloudConnectorElement"));
    // MARK: when
    Exception exception = Assertions.assertThrows(
        RuntimeException.class,
        () -> modelLoader.loadConnector("connectors::unstructured::connectorVariants::Connector_1::connector")
    );
    // MARK: then
    Assertions.assertInstanceOf(IllegalStateException.class, exception.getCause());
    // A content provider that does not return Binary fails with this exact message, checked with
    // assertEquals rather than containment.
    Assertions.assertEquals("ContentProvider should return Binary type only", exception.getCause().getMessage());
  }

  @Test
  void objectReferencingHiddenObjectTest() {
    // MARK: given
    DataWeaveScriptingEngine dataWeaveEngine = new DataWeaveScriptingEngine(SimpleModuleComponentFactory.apply());
    LanguageModelLoader<DataCloudConnectorModel, DataCloudConnectorModel.Builder> modelLoader =
        new LanguageModelLoader<>(dataWeaveEngine, new DataCloudModelLoaderFactory().create(),
            NameIdentifier.fromFQN("com::mulesoft::connectivity::datacloud::Metadata::DataCloudConnectorElement"));
    // MARK: when
    DataCloudConnectorModel connectorModel =
        modelLoader.loadConnector("connectors::objectVariants::Connector_HiddenObject::connector");
    // MARK: then
    Assertions.assertEquals(3, connectorModel.getObjects().size());
    // The hidden object still counts among the three objects in the model, and isHidden marks it.
    Assertions.assertTrue(connectorModel.getObjects().get("Accessory").isHidden());
  }

  @Test
  void objectReferencingCorrectConnectionModel() {
    // MARK: given
    DataWeaveScriptingEngine dataWeaveEngine = new DataWeaveScriptingEngine(SimpleModuleComponentFactory.apply());
    LanguageModelLoader<DataCloudConnectorModel, DataCloudConnectorModel.Builder> modelLoader =
        new LanguageModelLoader<>(dataWeaveEngine, new DataCloudModelLoaderFactory().create(),
            NameIdentifier.fromFQN("com::mulesoft::connectivity::datacloud::Metadata::DataCloudConnectorElement"));
    // MARK: when
    DataCloudConnectorModel connectorModel =
        modelLoader.loadConnector("connectors::weather::Connector::connector");
    // MARK: then
    Assertions.assertEquals(3, connectorModel.getObjects().size());
    DataCloudObjectModel objectModel = connectorModel.getObjects().get("CurrentWeather");
    Assertions.assertNotNull(objectModel);
    DataCloudConnectionModel connectionModel = objectModel.getConnectionModel();
    Assertions.assertNotNull(connectionModel);
    // Each object keeps the connection it was declared with: CurrentWeather, Forecast and Alert
    // map to basicAuth, restApiAuth and graphApiAuth, so the connection model is set per object
    // and not shared across the connector.
    Assertions.assertEquals("basicAuth", connectionModel.getName());

    objectModel = connectorModel.getObjects().get("Forecast");
    Assertions.assertNotNull(objectModel);
    connectionModel = objectModel.getConnectionModel();
    Assertions.assertNotNull(connectionModel);
    Assertions.assertEquals("restApiAuth", connectionModel.getName());

    objectModel = connectorModel.getObjects().get("Alert");
    Assertions.assertNotNull(objectModel);
    connectionModel = objectModel.getConnectionModel();
    Assertions.assertNotNull(connectionModel);
    Assertions.assertEquals("graphApiAuth", connectionModel.getName());
  }

}
