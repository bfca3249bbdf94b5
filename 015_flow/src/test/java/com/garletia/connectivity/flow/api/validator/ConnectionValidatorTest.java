/*
 * Tests the validation of connections in flow connector scripts. Each test compiles a DataWeave
 * script whose `connector` variable carries @FlowConnectorElement, then either expects success or
 * takes the collected messages from a failed compile. Failing tests assert exactly one error and
 * pass its text, an element name and a source excerpt with a caret underline to
 * assertValidationMessage. The cases cover absent, empty, non-object and duplicate connections,
 * malformed connect functions and base URI template placeholders. The rule set comes from the
 * getValidationConfiguration override.
 */
package com.garletia.connectivity.flow.api.validator;

import com.garletia.connectivity.flow.api.validator.rules.FlowConnectionsRule;
import com.garletia.connectivity.flow.api.validator.rules.NoDynamicNamesRule;
import com.garletia.connectivity.flow.api.validator.rules.TemplateRule;
import com.garletia.connectivity.flow.api.validator.rules.UnionRule;
import com.garletia.connectivity.validation.ValidationConfiguration;
import com.garletia.connectivity.validation.rules.ArrayRule;
import com.garletia.connectivity.validation.rules.ConnectionRule;
import com.garletia.connectivity.validation.rules.ExecutorRule;
import com.garletia.connectivity.validation.rules.MessageRule;
import com.garletia.connectivity.validation.rules.ObjectRule;
import com.garletia.connectivity.validation.rules.ProviderReferenceRule;
import com.garletia.connectivity.validation.rules.ReferenceRule;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/**
 * JUnit builds a single instance of this class for all its test methods instead of a new one per
 * method.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
public class ConnectionValidatorTest extends AbstractValidatorTest
{
    /**
     * Overrides the base-class hook to supply the eleven rule classes these scripts are checked
     * against. ConnectionRule and TemplateRule sit beside the generic object, array, reference and
     * flow-specific rules.
     */
    @Override
    protected ValidationConfiguration getValidationConfiguration()
    {
        return ValidationConfiguration.withRuleClasses(
            FlowConnectionsRule.class,
            ExecutorRule.class,
            MessageRule.class,
            ReferenceRule.class,
            ObjectRule.class,
            UnionRule.class,
            NoDynamicNamesRule.class,
            ArrayRule.class,
            ProviderReferenceRule.class,
            ConnectionRule.class,
            TemplateRule.class
        );
    }

    /**
     * A connector that declares operations, triggers and value providers but no `connections` key
     * must compile, so leaving the property out entirely is not an error.
     */
    @Test
    void acceptsNoConnectionsConnector()
    {
        assertCompileSuccessful("" +
                                "%dw 2.7\n" +
                                "\n" +
                                "import * from com::mulesoft::connectivity::Model\n" +
                                "import * from com::mulesoft::connectivity::flow::Metadata\n" +
                                "\n" +
                                "@FlowConnectorElement\n" +
                                "var connector = {\n" +
                                "    operations: {testOperation: {}},\n" +
                                "    triggers: {testTrigger: {}},\n" +
                                "    valueProviders: {testValueProvider: {}},\n" +
                                "}");
    }

    /**
     * An empty `connections` object is accepted: zero connection definitions raise neither a
     * missing-definition nor a duplicate error.
     */
    @Test
    void acceptsEmptyConnections()
    {
        assertCompileSuccessful("" +
                                "%dw 2.7\n" +
                                "\n" +
                                "import * from com::mulesoft::connectivity::Model\n" +
                                "import * from com::mulesoft::connectivity::flow::Metadata\n" +
                                "\n" +
                                "@FlowConnectorElement\n" +
                                "var connector = {\n" +
                                "    connections: {},\n" +
                                "}");
    }

    /**
     * Minimal valid definition: an authenticationType object with a `type` and a `connect` lambda
     * that takes one parameter. Later failure tests vary exactly these two parts.
     */
    @Test
    void acceptsOneConnection()
    {
        assertCompileSuccessful("" +
                                "%dw 2.7\n" +
                                "\n" +
                                "import * from com::mulesoft::connectivity::Model\n" +
                                "import * from com::mulesoft::connectivity::flow::Metadata\n" +
                                "\n" +
                                "@FlowConnectorElement\n" +
                                "var connector = {\n" +
                                "    connections: {connectionDef: {authenticationType: {\"type\": \"basic\"}, connect: (inputType) -> {}}},\n" +
                                "}");
    }

    /**
     * Two connections, c1 with type "basic" and c2 with type "bearer", compile together. Distinct
     * authenticationType values are allowed, which sets up the contrast with the duplicate case
     * below.
     */
    @Test
    void acceptsMultipleConnectionsWithDifferentAuthenticationTypes()
    {
        assertCompileSuccessful("" +
                                "%dw 2.7\n" +
                                "\n" +
                                "import * from com::mulesoft::connectivity::Model\n" +
                                "import * from com::mulesoft::connectivity::transport::Http\n" +
                                "import * from com::mulesoft::connectivity::flow::Metadata\n" +
                                "\n" +
                                "@FlowConnectorElement\n" +
                                "var connector = {\n" +
                                "    connections: { c1: { authenticationType: {\"type\": \"basic\"}, connect: (inputType) -> {} }, c2: { authenticationType: {\"type\": \"bearer\"}, connect: (inputType) -> {} } }\n" +
                                "}");
    }

    /**
     * Same shape as the previous test, but both c1 and c2 declare type "basic". Exactly one error
     * is expected for the pair, not one per connection.
     */
    @Test
    void failsDuplicateAuthenticationType()
    {
        CollectedMessages messages = assertCompileFailure("" +
                                                          "%dw 2.7\n" +
                                                          "\n" +
                                                          "import * from com::mulesoft::connectivity::Model\n" +
                                                          "import * from com::mulesoft::connectivity::flow::Metadata\n" +
                                                          "\n" +
                                                          "@FlowConnectorElement\n" +
                                                          "var connector = {\n" +
                                                          "    connections: { c1: { authenticationType: {\"type\": \"basic\"}, connect: (inputType) -> {} }, c2: { authenticationType: {\"type\": \"basic\"}, connect: (inputType) -> {} } }\n" +
                                                          "}");

        // Exactly one error shows that no other rule in the configured set reports on this script.
        MatcherAssert.assertThat(messages.getErrors(), Matchers.hasSize(1));
        assertValidationMessage(
            messages.getErrors().get(0),
            "Property 'connections' contains multiple connections with the same authenticationType: basic",
            "connector",
            "\n" +
            "8|     connections: { c1: { authenticationType: {\"type\": \"basic\"}, connect: (inputType) -> {} }, c2: { authenticationType: {\"type\": \"basic\"}, connect: (inputType) -> {} } }\n" +
            "       ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^"
        );
    }

    /**
     * `connections` given as an array instead of an object must be rejected with a type error.
     */
    @Test
    void failsIfPropertyConnectionIsNotObject()
    {
        CollectedMessages messages = assertCompileFailure("" +
                                                          "%dw 2.7\n" +
                                                          "\n" +
                                                          "import * from com::mulesoft::connectivity::Model\n" +
                                                          "import * from com::mulesoft::connectivity::flow::Metadata\n" +
                                                          "\n" +
                                                          "@FlowConnectorElement\n" +
                                                          "var connector = {\n" +
                                                          "    connections: []\n" +
                                                          "}");

        MatcherAssert.assertThat(messages.getErrors(), Matchers.hasSize(1));
        assertValidationMessage(
            messages.getErrors().get(0),
            "Invalid type for property 'connections'. Expected: Object; Actual: Array<Nothing>",
            "connector",
            "\n8|     connections: []\n       ^^^^^^^^^^^^^^^"
        );
    }

    /**
     * The connection definition is an empty object, so it lacks both authenticationType and
     * connect.
     */
    @Test
    void rejectsConnectionInvalidType()
    {
        CollectedMessages messages = assertCompileFailure("" +
                                                          "%dw 2.7\n" +
                                                          "\n" +
                                                          "import * from com::mulesoft::connectivity::Model\n" +
                                                          "import * from com::mulesoft::connectivity::flow::Metadata\n" +
                                                          "\n" +
                                                          "@FlowConnectorElement\n" +
                                                          "var connector = {\n" +
                                                          "    connections: {connectionDef: {}},\n" +
                                                          "}");

        // Only one error is expected even though authenticationType is also absent; the asserted
        // message mentions only the missing connect property.
        MatcherAssert.assertThat(messages.getErrors(), Matchers.hasSize(1));
        // The carets sit under the inner `{}` of connectionDef, two characters wide, which places
        // the error at the definition object rather than at the connections key.
        assertValidationMessage(
            messages.getErrors().get(0),
            "Missing connect property in connection definition",
            "connector",
            "\n8|     connections: {connectionDef: {}},\n" +
            "                                    ^^"
        );
    }

    /**
     * The `connect` lambda here takes two parameters, whereas every accepted example takes one.
     */
    @Test
    void rejectsConnectionInvalidInputType()
    {
        CollectedMessages messages = assertCompileFailure("" +
                                                          "%dw 2.7\n" +
                                                          "\n" +
                                                          "import * from com::mulesoft::connectivity::Model\n" +
                                                          "import * from com::mulesoft::connectivity::flow::Metadata\n" +
                                                          "\n" +
                                                          "@FlowConnectorElement\n" +
                                                          "var connector = {\n" +
                                                          "    connections: {connectionDef: {connect: (inputType1, inputType2) -> {}}},\n" +
                                                          "}");

        MatcherAssert.assertThat(messages.getErrors(), Matchers.hasSize(1));
        // The message renders the offending type as "(inputType1, inputType2) -> ?". The underline
        // covers the whole `connect` entry, from the key through the lambda body.
        assertValidationMessage(
            messages.getErrors().get(0),
            "Invalid type for property 'connect'. Expected an connect function but got (inputType1, inputType2) -> ?",
            "connector",
            "\n8|     connections: {connectionDef: {connect: (inputType1, inputType2) -> {}}},\n" +
            "                                     ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^"
        );
    }

    /**
     * A bearer HTTP connection provider whose schema adds a baseUri templated with {{account}} and
     * {{customerId}}. Both placeholders match labelled String fields of the same schema object, so
     * TemplateRule accepts it.
     */
    @Test
    void acceptsBaseUriTemplateValidPlaceholders()
    {
        assertCompileSuccessful("" +
                                "%dw 2.7\n" +
                                "\n" +
                                "import * from com::mulesoft::connectivity::Model\n" +
                                "import * from com::mulesoft::connectivity::Metadata\n" +
                                "import * from com::mulesoft::connectivity::flow::Metadata\n" +
                                "import * from com::mulesoft::connectivity::transport::Http\n" +
                                "import * from com::mulesoft::connectivity::decorator::Annotations\n" +
                                "\n" +
                                "var bearerAuth = defineBearerHttpConnectionProvider<BearerAuthSchema & {\n" +
                                "  baseUri: @Template(value = \"https://{{account}}.suitetalk.api.netsuite.com/{{customerId}}\") String,\n" +
                                "  account: @Label(value = \"Account ID\") String,\n" +
                                "  customerId: @Label(value = \"Customer ID\") String\n" +
                                "  }>((schema) -> {\n" +
                                "      token: schema.token\n" +
                                "    }, (schema) -> {\n" +
                                "      baseUri: schema.baseUri\n" +
                                "})\n" +
                                "\n" +
                                "@FlowConnectorElement\n" +
                                "var connector = {\n" +
                                "    connections: {bearerAuth: bearerAuth}\n" +
                                "}");
    }

    /**
     * Same provider shape, but the template uses {{accountId}} while the schema field is named
     * `account`, so the placeholder matches no field.
     */
    @Test
    void rejectBaseUriFormulaInvalidPlaceholders()
    {
        CollectedMessages messages = assertCompileFailure("" +
                                                          "%dw 2.7\n" +
                                                          "\n" +
                                                          "import * from com::mulesoft::connectivity::Model\n" +
                                                          "import * from com::mulesoft::connectivity::Metadata\n" +
                                                          "import * from com::mulesoft::connectivity::flow::Metadata\n" +
                                                          "import * from com::mulesoft::connectivity::transport::Http\n" +
                                                          "import * from com::mulesoft::connectivity::decorator::Annotations\n" +
                                                          "\n" +
                                                          "var bearerAuth = defineBearerHttpConnectionProvider<BearerAuthSchema & {\n" +
                                                          "  baseUri: @Template(value = \"https://{{accountId}}.suitetalk.api.netsuite.com\") String,\n" +
                                                          "  account: @Label(value = \"Account ID\") String\n" +
                                                          "  }>((schema) -> {\n" +
                                                          "      token: schema.token\n" +
                                                          "    }, (schema) -> {\n" +
                                                          "      baseUri: schema.baseUri\n" +
                                                          "})\n" +
                                                          "\n" +
                                                          "@FlowConnectorElement\n" +
                                                          "var connector = {\n" +
                                                          "    connections: {bearerAuth: bearerAuth}\n" +
                                                          "}");

        // One error is expected, for the single unmatched placeholder.
        MatcherAssert.assertThat(messages.getErrors(), Matchers.hasSize(1));
        assertValidationMessage(
            messages.getErrors().get(0),
            "Field for placeholder: 'accountId' not found in Object",
            "InvalidFlowType",
            "\n10|   baseUri: @Template(value = \"https://{{accountId}}.suitetalk.api.netsuite.com\") String,\n               ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^"
        );
    }

}
