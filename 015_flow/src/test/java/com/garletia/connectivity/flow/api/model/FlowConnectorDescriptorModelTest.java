/*
 * Checks that a connector descriptor serializes through pretty-printing Gson to exactly the text
 * of a JSON resource on the test classpath. The descriptor is built from a fully populated
 * connector model, with a fixed version and two fixed timestamps. The test reads the expected JSON
 * first. It then builds icon, connection and operation models that share one type model wrapping a
 * mocked NullType, and feeds them into the connector builder. The descriptor builder takes that
 * connector through fromConnectorModel, and the serialized string is compared with the file text.
 */
package com.garletia.connectivity.flow.api.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;
import org.mule.weave.v2.api.tooling.ts.NullType;

/**
 * Tests for {@link FlowConnectorDescriptorModel} serialization using Gson.
 */
class FlowConnectorDescriptorModelTest {

    /**
     * Test serialization of FlowConnectorDescriptorModel to JSON and compare with
     * expected structure. This test validates the complete JSON structure using
     * Gson.
     */
    @Test
    void serializationTest() throws Exception {
        // The name is resolved by the class loader, so it is looked up from the root of the test
        // classpath rather than beside this class's package.
        final String CONNECTOR_MODEL = "FlowStaticConnectorModelTest001.json";
        String originalJson;
        try (InputStream is = getClass().getClassLoader().getResourceAsStream(CONNECTOR_MODEL)) {
            // getResourceAsStream returns null when the resource is absent; failing here names the
            // file instead of ending in a NullPointerException at readAllBytes.
            if (is == null) {
                throw new Exception("Failed to load " + CONNECTOR_MODEL);
            }
            // Only this side is trimmed before the comparison, so surrounding whitespace or a
            // final newline in the resource file does not affect the result.
            originalJson = new String(is.readAllBytes(), StandardCharsets.UTF_8);
        }
        //  Build the connector model (the core connector without descriptor metadata)
        IconMetadata iconMetadata = new IconMetadata.Builder()
                .withName("Twilio")
                .withAlternateText("Twilio Connector")
                .withResource("icon/twilio.svg")
                .build();
        // One type model is reused for the connection input and for the operation's input, output
        // and error output; the mocked NullType supplies a data type without building a real weave
        // type.
        final TypeModel nullType = new TypeModel.Builder()
                .withDataType(Mockito.mock(NullType.class))
                .build();
        FlowConnectionProviderModel connectionModel = new FlowConnectionProviderModel.Builder()
                .inputType(nullType)
                .name("connection")
                .build();
        FlowOperationModel operationModel = new FlowOperationModel.Builder()
                .withName("operation")
                .withDisplayName("an operation")
                .withInputType(nullType)
                .withOutputType(nullType)
                .withErrorOutputType(nullType)
                .build();
        FlowConnectorModel flowConnectorModel = new FlowConnectorModel.Builder()
                .withName("TWILIO")
                .withModelReference("com::mulesoft::connectivity::twilio::Connector")
                .withVersion("1.0.0")
                .withDisplayName("Twilio")
                .withReleaseStatus(ReleaseStatus.GA)
                .withDescription("Twilio Connector")
                .withIcons(Collections.singletonList(iconMetadata))
                .withVendor("Salesforce")
                .withSince("R256")
                .withConnections(Collections.singletonList(connectionModel))
                .withOperations(Collections.singletonList(operationModel))
                .withTestConnection(new TestConnectionModel.Builder().build())
                .build();
        //  Build the descriptor model
        FlowConnectorDescriptorModel.Builder flowConnectorDescriptorModelBuilder = new FlowConnectorDescriptorModel.Builder();
        // The pattern's 'z' letter accepts a zone name such as Europe/Paris, so both parsed values
        // carry that zone and are exactly one day apart.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z");
        ZonedDateTime createdDate = ZonedDateTime.parse("2024-05-15 12:30:30 Europe/Paris", formatter);
        ZonedDateTime lastModifiedDate = ZonedDateTime.parse("2024-05-16 12:30:30 Europe/Paris", formatter);
        // Connector content comes from fromConnectorModel, while the descriptor's own version and
        // the two dates are set separately on the same builder.
        FlowConnectorDescriptorModel flowStaticModel = flowConnectorDescriptorModelBuilder
                .fromConnectorModel(flowConnectorModel)
                .withVersion("1.0.0")
                .withCreatedDate(createdDate)
                .withLastModifiedDate(lastModifiedDate)
                .build();
        //  Serialize to JSON using Gson with pretty printing
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        // Gson writes fields in its reflection order and by default leaves out nulls, so renaming,
        // reordering or newly populating a model field changes this string and fails the exact
        // comparison.
        String jsonModel = gson.toJson(flowStaticModel);
        //  Assert using hamcrest
        MatcherAssert.assertThat(jsonModel, Matchers.equalTo(originalJson.trim()));
    }
}
