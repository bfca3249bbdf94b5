/*
 * Tests FlowConnectorModel.Builder validation, the static developer-name helpers, and the by-name
 * lookups of a built model. The lookups cover operations, triggers, metadata providers and value
 * providers. A shared array of field names drives apply, which sets one named field to a fixed
 * value. getConnectorBuilder applies every name to get a builder that builds, and the
 * parameterized test leaves out one name at a time. Lookup tests add mocked parts that answer only
 * getName, then check that a known name is found and an unknown one throws IllegalStateException
 * naming it.
 */
package com.garletia.connectivity.flow.api.model;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.not;
import static org.hamcrest.Matchers.nullValue;
import static org.mockito.Mockito.mock;

import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;
import com.garletia.connectivity.linkweave.api.model.provider.MetadataProviderModel;
import com.garletia.connectivity.linkweave.api.model.provider.ValueProviderModel;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerModel;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;
import org.mockito.Mockito;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.NullType;

class FlowConnectorModelTest {

    /**
     * Created once when the class loads and shared by every test instance through nullType.
     */
    private final static DWType nullWeaveType = mock(NullType.class);
    private final static TypeModel nullType = new TypeModel.Builder()
            .withDataType(nullWeaveType)
            .build();

    /**
     * These instance fields are rebuilt for each test method, because JUnit Jupiter creates a new
     * test instance per method by default.
     */
    private final IconMetadata iconMetadata = new IconMetadata.Builder()
            .withName("Twilio")
            .withAlternateText("Twilio Connector")
            .withResource("icon/twilio.svg")
            .build();
    private final FlowConnectionProviderModel connectionModel = new FlowConnectionProviderModel.Builder()
            .inputType(nullType)
            .name("connection")
            .build();

    private final FlowOperationModel operationModel = new FlowOperationModel.Builder()
            .withName("operation")
            .withDisplayName("an operation")
            .withInputType(nullType)
            .withOutputType(nullType)
            .withErrorOutputType(nullType)
            .build();

    /**
     * "operations" is not listed, although apply handles it. Builders filled from this array
     * therefore have no operations, and tests that build from getConnectorBuilder expect build to
     * succeed anyway.
     */
    private final static String[] fields = {
            "name",
            "modelReference",
            "version",
            "displayName",
            "releaseStatus",
            "description",
            "vendor",
            "icons",
            "connections",
            "testConnection",
            "since",
    };

    /**
     * Runs once per entry of fields, passing that name as except, so each listed field is in turn
     * the only one left unset.
     */
    @ParameterizedTest
    @MethodSource("provideFields")
    void validateWithout(String except) {
        FlowConnectorModel.Builder builder = new FlowConnectorModel.Builder();
        for (String field : fields) {
            if (!field.equals(except)) {
                apply(builder, field);
            }
        }

        // Only the "is required" substring is checked, so the assertion does not tell which field
        // the message names.
        IllegalStateException e = Assertions.assertThrows(IllegalStateException.class, builder::build);
        MatcherAssert.assertThat(e.getMessage(), containsString("is required"));
    }

    /**
     * A name with no letters or digits is one more failed rule: the other rules' messages still come.
     */
    @Test
    void validateNameWithoutWords() {
        FlowConnectorModel.Builder builder = new FlowConnectorModel.Builder();
        for (String field : fields) {
            if (!field.equals("description")) {
                apply(builder, field);
            }
        }
        // Runs after apply has already set "TWILIO", so this later call leaves "__" as the name
        // that build validates.
        builder.withName("__");

        IllegalStateException e = Assertions.assertThrows(IllegalStateException.class, builder::build);
        // Both messages must appear in the same exception, so build has to gather every failed
        // rule before throwing rather than stopping at the first.
        MatcherAssert.assertThat(e.getMessage(), containsString("Name '__' holds no letters or digits"));
        MatcherAssert.assertThat(e.getMessage(), containsString("Description is required"));
    }

    /**
     * Maps a field name to one builder call with a fixed valid value; a name with no case falls
     * through to default and changes nothing.
     */
    void apply(final FlowConnectorModel.Builder builder, final String what) {
        switch (what) {
            case "name":
                builder.withName("TWILIO");
                break;
            case "modelReference":
                builder.withModelReference("com::mulesoft::connectivity::twilio::Connector");
                break;
            case "version":
                builder.withVersion("1.0.0");
                break;
            case "displayName":
                builder.withDisplayName("Twilio");
                break;
            case "releaseStatus":
                builder.withReleaseStatus(ReleaseStatus.GA);
                break;
            case "description":
                builder.withDescription("Twilio Connector");
                break;
            case "icons":
                builder.withIcons(Collections.singletonList(iconMetadata));
                break;
            case "vendor":
                builder.withVendor("Salesforce");
                break;
            case "connections":
                builder.withConnections(Collections.singletonList(connectionModel));
                break;
            // Reached only when a caller passes "operations" directly, since the fields array
            // never yields it.
            case "operations":
                builder.withOperations(Collections.singletonList(operationModel));
                break;
            case "testConnection":
                builder.withTestConnection(new TestConnectionModel.Builder().build());
                break;
            case "since":
                builder.withSince("R256");
                break;
            default:
                break;
        }
    }

    static String[] provideFields() {
        return fields;
    }

    @Test
    public void developerName() {
        // Hyphens are dropped and the letter after them is uppercased. A run of hyphens collapses,
        // so "some--connector" gives the same result as "some-connector".
        MatcherAssert.assertThat(FlowConnectorModel.buildDeveloperName("some-connector"), equalTo("SomeConnector"));
        MatcherAssert.assertThat(FlowConnectorModel.buildDeveloperName("some--connector"), equalTo("SomeConnector"));
        MatcherAssert.assertThat(FlowConnectorModel.buildDeveloperName("connector-test"), equalTo("ConnectorTest"));
        // The escaped pair at the start comes back unchanged, and only the text after the hyphen
        // is capitalized.
        MatcherAssert.assertThat(FlowConnectorModel.buildDeveloperName("\ud835\udc1connector-test"), equalTo("\ud835\udc1connectorTest"));
        MatcherAssert.assertThat(FlowConnectorModel.buildDeveloperName("test-23"), equalTo("Test23"));
        // A letter that follows a digit is uppercased, as "4x4" becomes "4X4" and "ic2go" becomes
        // "Ic2Go".
        MatcherAssert.assertThat(FlowConnectorModel.buildDeveloperName("4x4"), equalTo("4X4"));
        MatcherAssert.assertThat(FlowConnectorModel.buildDeveloperName("ic2go"), equalTo("Ic2Go"));
        // Names that already mix cases keep them. The all-caps "TWILIO" is lowered after its first
        // letter to give "Twilio".
        MatcherAssert.assertThat(FlowConnectorModel.buildDeveloperName("RefConnector"), equalTo("RefConnector"));
        MatcherAssert.assertThat(FlowConnectorModel.buildDeveloperName("Nice2MeetYou"), equalTo("Nice2MeetYou"));
        MatcherAssert.assertThat(FlowConnectorModel.buildDeveloperName("TWILIO"), equalTo("Twilio"));
        // Input with no letter or digit has nothing to build from and must throw
        // IllegalArgumentException.
        Assertions.assertThrows(IllegalArgumentException.class, () -> FlowConnectorModel.buildDeveloperName(".....!"));
    }

    @Test
    public void developerNameLLength() {
        // A UUID string without hyphens is 32 hex characters. Its prefixes of 19 and 20 characters
        // must pass, and one of 21 must fail. Hex input has no separators, so its length carries
        // through unchanged, although the characters differ on each run.
        Assertions.assertFalse(FlowConnectorModel.Builder.isDeveloperNameLengthInvalid(FlowConnectorModel.buildDeveloperName(UUID.randomUUID().toString().replace("-", "").substring(0, 19))) );
        Assertions.assertFalse(FlowConnectorModel.Builder.isDeveloperNameLengthInvalid(FlowConnectorModel.buildDeveloperName(UUID.randomUUID().toString().replace("-", "").substring(0, 20))) );
        Assertions.assertTrue(FlowConnectorModel.Builder.isDeveloperNameLengthInvalid(FlowConnectorModel.buildDeveloperName(UUID.randomUUID().toString().replace("-", "").substring(0, 21))) );
        // This multi-word input is expected to pass, so the length limit cannot be judged from the
        // raw input length alone.
        Assertions.assertFalse(FlowConnectorModel.Builder.isDeveloperNameLengthInvalid(FlowConnectorModel.buildDeveloperName("Abstract company enrichment")) );
    }

    /**
     * As a non-static nested class it runs against an outer instance and can call apply, fields
     * and getConnectorBuilder directly.
     */
    @Nested
    @DisplayName("Since Field Tests")
    class SinceFieldTests {

        @Test
        @DisplayName("Should accept valid since value R256")
        void shouldAcceptValidSinceR256() {
            FlowConnectorModel.Builder builder = getConnectorBuilder();
            builder.withSince("R256");

            // getConnectorBuilder already set "R256", so this test shows the value read back after
            // build, not that it differs from the default.
            FlowConnectorModel model = builder.build();

            Assertions.assertEquals("R256", model.getSince(),
                "Should store and return R256 since value");
        }

        @Test
        @DisplayName("Should accept valid since value R258")
        void shouldAcceptValidSinceR258() {
            FlowConnectorModel.Builder builder = getConnectorBuilder();
            // This later call replaces the "R256" that getConnectorBuilder applied.
            builder.withSince("R258");

            FlowConnectorModel model = builder.build();

            Assertions.assertEquals("R258", model.getSince(),
                "Should store and return R258 since value");
        }

        @Test
        @DisplayName("Should fail when since is missing in builder")
        void shouldFailWithMissingSinceInBuilder() {
            FlowConnectorModel.Builder builder = new FlowConnectorModel.Builder();

            // Apply all fields except since
            for (String field : fields) {
                if (!"since".equals(field)) {
                    apply(builder, field);
                }
            }

            IllegalStateException exception = Assertions.assertThrows(IllegalStateException.class,
                builder::build,
                "Should fail when since is not provided");

            // An exact match shows that each failed rule ends with a newline, and that with only
            // since missing the whole message is this one line.
            MatcherAssert.assertThat(exception.getMessage(), equalTo("Since is required\n"));
        }

        @Test
        @DisplayName("Should fail when since is empty")
        void shouldFailWithEmptySince() {
            FlowConnectorModel.Builder builder = getConnectorBuilder();
            // An empty string replaces the valid value and is reported as missing, not as a
            // separate format error.
            builder.withSince("");

            IllegalStateException exception = Assertions.assertThrows(IllegalStateException.class,
                builder::build,
                "Should fail when since is empty");

            MatcherAssert.assertThat(exception.getMessage(), equalTo("Since is required\n"));
        }

        @Test
        @DisplayName("Should fail when since is whitespace only")
        void shouldFailWithWhitespaceOnlySince() {
            FlowConnectorModel.Builder builder = getConnectorBuilder();
            // A whitespace-only value gets the same message as an absent or empty one, so build
            // treats blank input as missing.
            builder.withSince("   ");

            IllegalStateException exception = Assertions.assertThrows(IllegalStateException.class,
                builder::build,
                "Should fail when since is whitespace only");

            MatcherAssert.assertThat(exception.getMessage(), equalTo("Since is required\n"));
        }
    }

    @Test
    void retrievesOperationByName() {
        FlowConnectorModel.Builder builder = getConnectorBuilder();
        List<FlowOperationModel> operations = new java.util.ArrayList<>();

        // Mocks answer only getName; their other getters return Mockito defaults, and build is
        // expected to accept parts in that state.
        FlowOperationModel operation1 = Mockito.mock(FlowOperationModel.class);
        Mockito.when(operation1.getName()).thenReturn("operation1");
        operations.add(operation1);

        FlowOperationModel operation2 = Mockito.mock(FlowOperationModel.class);
        Mockito.when(operation2.getName()).thenReturn("operation2");
        operations.add(operation2);

        builder.withOperations(operations);

        FlowConnectorModel connector = builder.build();

        // Lookup matches on the value returned by getName; the assertions check only that
        // something is found, not which mock is returned.
        OperationModel operation = connector.getOperation("operation1");
        MatcherAssert.assertThat(operation, Matchers.is(not(nullValue())));

        operation = connector.getOperation("operation2");
        MatcherAssert.assertThat(operation, Matchers.is(not(nullValue())));
    }

    @Test
    void failsToRetrieveOperationByName() {
        FlowConnectorModel.Builder builder = getConnectorBuilder();
        java.util.ArrayList<FlowOperationModel> operations = new java.util.ArrayList<>();

        FlowOperationModel operation1 = Mockito.mock(FlowOperationModel.class);
        Mockito.when(operation1.getName()).thenReturn("operation1");
        operations.add(operation1);

        builder.withOperations(operations);

        FlowConnectorModel connector = builder.build();

        // An unknown name makes getOperation throw IllegalStateException rather than return null,
        // with the name quoted in the message.
        IllegalStateException exception = Assertions.assertThrows(
                IllegalStateException.class,
                () -> connector.getOperation("invalid"));
        MatcherAssert.assertThat(exception.getMessage(),
                equalTo("Cannot find operation 'invalid'"));
    }

    @Test
    void retrievesTriggerByName() {
        FlowConnectorModel.Builder builder = getConnectorBuilder();
        java.util.ArrayList<TriggerModel> triggers = new java.util.ArrayList<>();

        TriggerModel trigger1 = Mockito.mock(TriggerModel.class);
        Mockito.when(trigger1.getName()).thenReturn("trigger1");
        triggers.add(trigger1);

        TriggerModel trigger2 = Mockito.mock(TriggerModel.class);
        Mockito.when(trigger2.getName()).thenReturn("trigger2");
        triggers.add(trigger2);

        // Triggers are added through their own builder method and are looked up separately from
        // operations by getTrigger.
        builder.withTriggers(triggers);

        FlowConnectorModel connector = builder.build();

        TriggerModel trigger = connector.getTrigger("trigger1");
        MatcherAssert.assertThat(trigger, Matchers.is(not(nullValue())));

        trigger = connector.getTrigger("trigger2");
        MatcherAssert.assertThat(trigger, Matchers.is(not(nullValue())));
    }

    @Test
    void failsToRetrieveTriggerByName() {
        FlowConnectorModel.Builder builder = getConnectorBuilder();
        java.util.ArrayList<TriggerModel> triggers = new java.util.ArrayList<>();

        TriggerModel trigger1 = Mockito.mock(TriggerModel.class);
        Mockito.when(trigger1.getName()).thenReturn("trigger1");
        triggers.add(trigger1);

        builder.withTriggers(triggers);

        FlowConnectorModel connector = builder.build();

        // The trigger lookup fails the same way as the operation lookup, with "trigger" in its
        // message.
        IllegalStateException exception = Assertions.assertThrows(
                IllegalStateException.class,
                () -> connector.getTrigger("invalid"));
        MatcherAssert.assertThat(exception.getMessage(),
                equalTo("Cannot find trigger 'invalid'"));
    }

    @Test
    void retrievesMetadataProviderByName() {
        FlowConnectorModel.Builder builder = getConnectorBuilder();
        java.util.ArrayList<MetadataProviderModel> metadataProviders = new java.util.ArrayList<>();

        MetadataProviderModel metadataProvider1 = Mockito.mock(MetadataProviderModel.class);
        Mockito.when(metadataProvider1.getName()).thenReturn("metadataProvider1");
        metadataProviders.add(metadataProvider1);

        MetadataProviderModel metadataProvider2 = Mockito.mock(MetadataProviderModel.class);
        Mockito.when(metadataProvider2.getName()).thenReturn("metadataProvider2");
        metadataProviders.add(metadataProvider2);

        // Two named metadata providers are registered, so the lookup must find each one by its own
        // name.
        builder.withMetadataProviders(metadataProviders);

        FlowConnectorModel connector = builder.build();

        MetadataProviderModel metadataProvider = connector.getMetadataProvider("metadataProvider1");
        MatcherAssert.assertThat(metadataProvider, Matchers.is(not(nullValue())));

        metadataProvider = connector.getMetadataProvider("metadataProvider2");
        MatcherAssert.assertThat(metadataProvider, Matchers.is(not(nullValue())));
    }

    @Test
    void failsToRetrieveMetadataProviderByName() {
        FlowConnectorModel.Builder builder = getConnectorBuilder();
        java.util.ArrayList<MetadataProviderModel> metadataProviders = new java.util.ArrayList<>();

        MetadataProviderModel metadataProvider1 = Mockito.mock(MetadataProviderModel.class);
        Mockito.when(metadataProvider1.getName()).thenReturn("metadataProvider1");
        metadataProviders.add(metadataProvider1);

        builder.withMetadataProviders(metadataProviders);

        FlowConnectorModel connector = builder.build();

        // A name that matches no metadata provider throws, and the message spells out "metadata
        // provider".
        IllegalStateException exception = Assertions.assertThrows(
                IllegalStateException.class,
                () -> connector.getMetadataProvider("invalid"));
        MatcherAssert.assertThat(exception.getMessage(),
                equalTo("Cannot find metadata provider 'invalid'"));
    }

    @Test
    void retrievesValueProviderByName() {
        FlowConnectorModel.Builder builder = getConnectorBuilder();
        java.util.ArrayList<ValueProviderModel> valueProviders = new java.util.ArrayList<>();

        ValueProviderModel valueProvider1 = Mockito.mock(ValueProviderModel.class);
        Mockito.when(valueProvider1.getName()).thenReturn("valueProvider1");
        valueProviders.add(valueProvider1);

        ValueProviderModel valueProvider2 = Mockito.mock(ValueProviderModel.class);
        Mockito.when(valueProvider2.getName()).thenReturn("valueProvider2");
        valueProviders.add(valueProvider2);

        // Value providers use the same pattern, a mocked getName registered through
        // withValueProviders.
        builder.withValueProviders(valueProviders);

        FlowConnectorModel connector = builder.build();

        ValueProviderModel valueProvider = connector.getValueProvider("valueProvider1");
        MatcherAssert.assertThat(valueProvider, Matchers.is(not(nullValue())));

        valueProvider = connector.getValueProvider("valueProvider2");
        MatcherAssert.assertThat(valueProvider, Matchers.is(not(nullValue())));
    }

    @Test
    void failsToRetrieveValueProviderByName() {
        FlowConnectorModel.Builder builder = getConnectorBuilder();
        java.util.ArrayList<ValueProviderModel> valueProviders = new java.util.ArrayList<>();

        ValueProviderModel valueProvider1 = Mockito.mock(ValueProviderModel.class);
        Mockito.when(valueProvider1.getName()).thenReturn("valueProvider1");
        valueProviders.add(valueProvider1);

        builder.withValueProviders(valueProviders);

        FlowConnectorModel connector = builder.build();

        // The lookup of an absent value provider must throw, with the quoted name in a message
        // fixed word for word.
        IllegalStateException exception = Assertions.assertThrows(
                IllegalStateException.class,
                () -> connector.getValueProvider("invalid"));
        String errorMessage = "Cannot find value provider 'invalid'";
        MatcherAssert.assertThat(exception.getMessage(), equalTo(errorMessage));
    }

    /**
     * Each call returns a fresh builder, so tests that override a field or add parts do not affect
     * one another.
     */
    private FlowConnectorModel.Builder getConnectorBuilder() {
        FlowConnectorModel.Builder builder = new FlowConnectorModel.Builder();
        // fill in all the required builder fields
        for (String field : fields) {
            apply(builder, field);
        }
        return builder;
    }
}
