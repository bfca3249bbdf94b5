/*
 * Verifies FlowModelSerializer against connector modules written in DataWeave. Each test loads a
 * module through a LanguageModelLoader, which takes a module reference plus version and release
 * status and builds a FlowConnectorModel. The test then serializes that model to JSON and either
 * compares the JSON with a checked-in serializedModel.json resource or deserializes it back and
 * inspects the rebuilt model. Resources are looked up from the classpath root in a folder named
 * after the connector.
 */
package com.garletia.connectivity.flow.api.persistence;

import static com.garletia.connectivity.flow.api.loader.FlowConnectorLoaderTest.assertFlowConnectorModel;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.sameInstance;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.garletia.connectivity.flow.api.loader.FlowConnectorLoader;
import com.garletia.connectivity.flow.api.loader.FlowModelLoaderFactory;
import com.garletia.connectivity.flow.api.model.FlowConnectorModel;
import com.garletia.connectivity.flow.api.model.FlowOperationModel;
import com.garletia.connectivity.flow.api.model.ReleaseStatus;
import com.garletia.connectivity.linkweave.api.loader.LanguageModelLoader;
import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.linkweave.api.metadata.MetadataUtils;
import com.garletia.connectivity.linkweave.api.model.operation.ErrorModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;
import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderReference;
import com.garletia.connectivity.linkweave.api.util.DWTypeUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Optional;

import org.jspecify.annotations.NullMarked;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.FieldSource;
import org.junit.jupiter.params.provider.ValueSource;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;

@NullMarked
class FlowModelSerializerTest {

    /**
     * Both fields are per test instance, and JUnit creates a fresh instance for each test method
     * by default, so no loaded state is shared between tests.
     */
    private final DWScriptingEngine dataWeaveEngine = DWScriptingEngine.builder().build();
    private final LanguageModelLoader<FlowConnectorModel, FlowConnectorModel.Builder> flowLoader = new LanguageModelLoader<>(
            dataWeaveEngine,
            new FlowModelLoaderFactory().create(),
            "com::mulesoft::connectivity::flow::Metadata::FlowConnectorElement"
    );

    /**
     * Rows of connector name, version and release status string. Each row drives one run of
     * verifiesSerializedModel, and the status must be a string that ReleaseStatus.fromString
     * accepts.
     */
    static Object[][] connectorNameAndVersion = {
            {"test001", "1.2.3", "GA"},
            {"twilio", "1.0.0", "GA"},
            {"routing", "1.0", "GA"},
            {"metadata", "1.2.3", "GA"},
            {"querybuilder", "0.0.1", "PILOT"},
            {"batch", "0.0.1", "PILOT"},
    };

    @ParameterizedTest
    @FieldSource("connectorNameAndVersion")
    void verifiesSerializedModel(String connectorName, String connectorVersion, String releaseStatus) throws IOException {
        // For the row twilio, 1.0.0, GA this loads module twilio::Connector and compares the
        // result with /twilio/serializedModel.json.
        doSerializedModelVerification(connectorName + "::Connector", "/" + connectorName + "/serializedModel.json", connectorVersion, ReleaseStatus.fromString(releaseStatus));
    }

    private void doSerializedModelVerification(String moduleReference, String serializedModelResource, String connectorVersion, ReleaseStatus releaseStatus) throws IOException {
        FlowConnectorModel connectorModel = flowLoader.loadModule(moduleReference, new FlowConnectorLoader.ExtraData(connectorVersion, releaseStatus));
        FlowModelSerializer flowModelSerializer = new FlowModelSerializer();
        String actualSerializedModel = flowModelSerializer.serialize(connectorModel);
        URL resourceUrl = getResource(serializedModelResource);

        // Both sides are parsed into Gson trees before comparison, so formatting and the order of
        // object keys do not matter, but array order and value types do.
        JsonElement expected;
        try (Reader expectedSerializedModel = getResourceAsReader(resourceUrl)) {
            expected = JsonParser.parseReader(expectedSerializedModel);
        }
        JsonElement actual = JsonParser.parseString(actualSerializedModel);
        // On a mismatch the actual JSON is pretty-printed into a file with a .actual suffix beside
        // the expected resource in the source tree before the assertion fails, so the difference
        // can be inspected or copied over the expected file.
        if (!expected.equals(actual)) {
            try {
                String actualFile = Paths.get(resourceUrl.toURI()) + ".actual";
                // replace target/test-classes to src/test/resources
                actualFile = actualFile.replace("/target/test-classes/", "/src/test/resources/");
                System.err.println("Writing actual content to " + actualFile);
                Files.writeString(Paths.get(actualFile), new GsonBuilder().setPrettyPrinting().create().toJson(actual));
            } catch (URISyntaxException e) {
                throw new RuntimeException(e);
            }
            // This is reached only when the trees differ, so it always fails and reports both
            // values.
            assertEquals(expected, actual);
        }
    }

    private static Reader getResourceAsReader(String fileName) throws IOException {
        return getResourceAsReader(getResource(fileName));
    }

    private static URL getResource(String fileName) throws FileNotFoundException {
        // The leading slash makes Class.getResource resolve from the classpath root instead of
        // this class's package. getResource returns null rather than throwing when nothing is
        // found.
        URL resourceUrl = FlowModelSerializerTest.class.getResource(fileName);
        if (resourceUrl == null) {
            throw new FileNotFoundException("Can't find resource '" + fileName + "'");
        }
        return resourceUrl;
    }

    private static InputStreamReader getResourceAsReader(URL resourceUrl) throws IOException {
        // Decodes as UTF-8 whatever the platform default is. The caller owns the reader and must
        // close it.
        return new InputStreamReader(resourceUrl.openStream(), StandardCharsets.UTF_8);
    }

    /**
     * Sends test001 through serialize and then deserialize, and checks that provider references,
     * error definitions and operation versions survive.
     */
    @Test
    void deserializesFlowConnectorModel() {
        FlowConnectorModel connectorModel = flowLoader.loadModule("test001::Connector", new FlowConnectorLoader.ExtraData("1.2.3", ReleaseStatus.GA));
        // Captured before serialization so it can be compared with the reference rebuilt from
        // JSON.
        ProviderReference ann1 = findVpAnnotation(connectorModel);

        FlowModelSerializer flowModelSerializer = new FlowModelSerializer();
        String serializedConnectorModel = flowModelSerializer.serialize(connectorModel);
        // Given Object.class, Gson parses a JSON object into a Map, which the raw cast hands to
        // deserialize.
        connectorModel = flowModelSerializer.deserialize((Map) new Gson().fromJson(serializedConnectorModel, Object.class));
        ProviderReference ann2 = findVpAnnotation(connectorModel);
        assertThat(ann2, is(ann1));
        assertFlowConnectorModel(connectorModel);
        // The value provider on accountId must also be reachable through the operation-level
        // lookup by selector, not only through the type annotation.
        assertTrue(((FlowOperationModel) connectorModel.getOperations().get(0)).getValueProviderReferenceFor(ObjectFieldSelector.create("/accountId")).isPresent());

        OperationModel updateAccountById = connectorModel.getOperations().get(0);
        assertThat(updateAccountById.getErrorDefinitions().size(), equalTo(2));
        // Error definitions keep their serialized order: the 404 entry first, then the 400 entry.
        ErrorModel errorModel = updateAccountById.getErrorDefinitions().get(0);
        assertThat(errorModel.getKind(), equalTo("404"));
        assertThat(errorModel.getCategories().get(0), equalTo("NOT_FOUND"));

        errorModel = updateAccountById.getErrorDefinitions().get(1);
        assertThat(errorModel.getKind(), equalTo("400"));
        assertThat(errorModel.getCategories().get(0), equalTo("BAD_REQUEST"));

        FlowOperationModel getMessages = (FlowOperationModel) connectorModel.getOperations().get(1);
        // Version 1 of getMessages must be the operation object itself, not a copy.
        assertThat(getMessages.getVersions().get(1), sameInstance(getMessages));

        FlowOperationModel v2 = (FlowOperationModel) getMessages.getVersions().get(2);
        assertThat(v2.getName(), is(getMessages.getName()));
        assertThat(v2.getDisplayName(), is(getMessages.getDisplayName()));
        // Version 2 is a separate model that shares the name and display name but has its own
        // model reference, which quotes the version key "2" in the path.
        assertThat(v2.getModelReference(), is(Optional.of("test001::Connector::connector.operations.getMessages.versions.\"2\"")));
    }

    @Test
    void deserializesFlowConnectorWithMetadata() throws IOException {
        FlowConnectorModel connectorModel = flowLoader.loadModule("metadata::Connector", new FlowConnectorLoader.ExtraData("1.2.3", ReleaseStatus.GA));
        FlowModelSerializer flowModelSerializer = new FlowModelSerializer();
        String serializedConnectorModel = flowModelSerializer.serialize(connectorModel);

        try (Reader expectedSerializedModel = getResourceAsReader("/metadata/serializedModel.json")) {
            // Serialization is first checked against the stored file, without writing a .actual
            // file, before the deserialized model is inspected.
            assertEquals(JsonParser.parseReader(expectedSerializedModel), JsonParser.parseString(serializedConnectorModel));
        }

        connectorModel = flowModelSerializer.deserialize((Map) new Gson().fromJson(serializedConnectorModel, Object.class));
        OperationModel operationModel = connectorModel.getOperations().get(0);
        DWType input = operationModel.getInputType().getDataType();
        // The input type may be a reference type, so it is resolved before the cast to ObjectType.
        DWType recordField = DWTypeUtils.requireFieldByName((ObjectType) TypeUtils.resolveReferenceType(input), "record").getValue();
        Optional<ProviderReference> metadataProvider = MetadataUtils.getMetadataProvider(recordField);
        assertTrue(metadataProvider.isPresent());
        ProviderReference reference = metadataProvider.get();
        Assertions.assertInstanceOf(ObjectFieldSelector.class, reference.getArguments().get(0).getInputSelector());
        // The argument selector stored on the record field's type is relative, while the reference
        // returned by the operation-level lookup for /record below is not.
        assertTrue(((ObjectFieldSelector) reference.getArguments().get(0).getInputSelector()).isRelative());
        assertTrue(MetadataUtils.getMetadataProvider(operationModel.getOutputType().getDataType()).isPresent());

        assertTrue(operationModel.getInputMetadataProviderReferenceFor(ObjectFieldSelector.create("/record")).isPresent());
        reference = operationModel.getInputMetadataProviderReferenceFor(ObjectFieldSelector.create("/record")).get();
        assertFalse(((ObjectFieldSelector) reference.getArguments().get(0).getInputSelector()).isRelative());

        // The output provider is registered at the root selector /.
        assertTrue(operationModel.getOutputMetadataProviderReferenceFor(ObjectFieldSelector.create("/")).isPresent());
    }

    /**
     * Only checks that each stored file deserializes without error. Its content is not compared.
     */
    @ParameterizedTest
    @ValueSource(strings = {"metadata", "routing", "test001", "twilio", "querybuilder"})
    void canLoadSerializedModels(String model) throws IOException {
        FlowModelSerializer flowModelSerializer = new FlowModelSerializer();
        try (Reader serializedModel = getResourceAsReader("/" + model + "/serializedModel.json")) {
            assertDoesNotThrow(() -> flowModelSerializer.deserialize(new Gson().fromJson(serializedModel, Map.class)));
        }
    }

    private static ProviderReference findVpAnnotation(FlowConnectorModel connectorModel) {
        // Takes the first operation's input type and casts it straight to ObjectType, without
        // resolving a reference as the metadata test does.
        DWType inputType = connectorModel.getOperations().get(0).getInputType().getDataType();
        return MetadataUtils.requireValueProvider(DWTypeUtils.requireFieldByName((ObjectType) inputType, "accountId").getValue());
    }

    /**
     * Guards compatibility with an older serialized layout, kept in oldSerializedModel.json, which
     * must still deserialize without error.
     */
    @Test
    public void testDeserializeOldModel() throws IOException {
        FlowModelSerializer flowModelSerializer = new FlowModelSerializer();
        Reader serializedModel = getResourceAsReader("/routing/oldSerializedModel.json");
        assertDoesNotThrow(() -> flowModelSerializer.deserialize(new Gson().fromJson(serializedModel, Map.class)));
    }
}
