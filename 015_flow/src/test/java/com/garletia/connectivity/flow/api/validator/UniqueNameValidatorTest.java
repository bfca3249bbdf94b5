/*
 * Tests that duplicate names in a flow connector script are reported. Each test builds a script as
 * a Java string and compiles it through inherited helpers, using the six rule classes from
 * getValidationConfiguration. Each test either expects success, or expects exactly one error whose
 * text, element name and underlined source snippet are checked. A key repeated inside one section
 * gives a message naming that section. One name shared across sections gives a single combined
 * message instead.
 */
package com.garletia.connectivity.flow.api.validator;

import static com.garletia.connectivity.validation.ValidationConfiguration.withRuleClasses;
import static org.hamcrest.MatcherAssert.assertThat;

import com.garletia.connectivity.flow.api.validator.rules.FlowConnectionsRule;
import com.garletia.connectivity.flow.api.validator.rules.FlowMetadataProvidersRule;
import com.garletia.connectivity.flow.api.validator.rules.FlowOperationsRule;
import com.garletia.connectivity.flow.api.validator.rules.FlowTriggersRule;
import com.garletia.connectivity.flow.api.validator.rules.FlowValueProvidersRule;
import com.garletia.connectivity.flow.api.validator.rules.UniqueNameRule;
import com.garletia.connectivity.validation.ValidationConfiguration;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/**
 * A single instance runs every test method here, so any state held by the inherited base class is
 * shared across the tests rather than rebuilt for each one.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class UniqueNameValidatorTest extends AbstractValidatorTest {

    @Override
    protected ValidationConfiguration getValidationConfiguration() {
        // The five section rules run alongside UniqueNameRule, and getErrors holds whatever any
        // enabled rule reports. So each hasSize(1) check below also requires the other rules to
        // report nothing for that script.
        return withRuleClasses(
                FlowValueProvidersRule.class,
                FlowMetadataProvidersRule.class,
                FlowOperationsRule.class,
                FlowTriggersRule.class,
                FlowConnectionsRule.class,
                UniqueNameRule.class
        );
    }

    @Test
    void acceptsConnector() {
        // Each section holds one entry under a distinct name, so no name repeats within a section
        // or across sections.
        String dwScriptContent = "" +
                "%dw 2.7\n" +
                "\n" +
                "import * from com::mulesoft::connectivity::Model\n" +
                "import * from com::mulesoft::connectivity::flow::Metadata\n" +
                "import * from com::mulesoft::connectivity::decorator::ValueProvider\n" +
                "\n" +
                "var testValueProvider = defineValueProvider(???, ???)\n" +
                "\n" +
                "@FlowConnectorElement\n" +
                "var connector = {\n" +
                "    operations: {testOperation: {}},\n" +
                "    triggers: {testTrigger: {}},\n" +
                "    valueProviders: {testValueProvider: testValueProvider},\n" +
                "}";

        assertCompileSuccessful(dwScriptContent);
    }

    @Test
    void acceptsEmptyConnector() {
        // An object with no sections must also pass: absent sections give the name check nothing
        // to compare.
        String dwScriptContent = "" +
                "%dw 2.7\n" +
                "\n" +
                "import * from com::mulesoft::connectivity::Model\n" +
                "import * from com::mulesoft::connectivity::flow::Metadata\n" +
                "\n" +
                "@FlowConnectorElement\n" +
                "var connector = {\n" +
                "}";

        assertCompileSuccessful(dwScriptContent);
    }

    @Test
    void rejectsDuplicateOperationName() {
        // Only the operations section is present, and it repeats the key repeatedName inside one
        // object literal.
        String uniqueNameScript = "" +
                "%dw 2.7\n" +
                "\n" +
                "import * from com::mulesoft::connectivity::Model\n" +
                "import * from com::mulesoft::connectivity::flow::Metadata\n" +
                "\n" +
                "@FlowConnectorElement\n" +
                "var connector = {\n" +
                "    operations: {repeatedName: {}, repeatedName: {}},\n" +
                "}";

        CollectedMessages collectedMessages = assertCompileFailure(uniqueNameScript);
        assertThat(collectedMessages.getErrors(), Matchers.hasSize(1));

        assertValidationMessage(collectedMessages.getErrors().get(0), "Duplicated operation name 'repeatedName' found.", "connector", "\n" +
                "8|     operations: {repeatedName: {}, repeatedName: {}},\n" +
                "                   ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
    }

    @Test
    void rejectsDuplicateTriggerName() {
        String uniqueNameScript = "" +
                "%dw 2.7\n" +
                "\n" +
                "import * from com::mulesoft::connectivity::Model\n" +
                "import * from com::mulesoft::connectivity::flow::Metadata\n" +
                "\n" +
                "@FlowConnectorElement\n" +
                "var connector = {\n" +
                "    triggers: {repeatedName: {}, repeatedName: {}},\n" +
                "}";

        CollectedMessages collectedMessages = assertCompileFailure(uniqueNameScript);
        assertThat(collectedMessages.getErrors(), Matchers.hasSize(1));

        // This has the same layout as the operations case, with a trigger-specific message. The
        // carets start two columns earlier because 'triggers' is two letters shorter than
        // 'operations'.
        assertValidationMessage(collectedMessages.getErrors().get(0), "Duplicated trigger name 'repeatedName' found.", "connector", "\n" +
                "8|     triggers: {repeatedName: {}, repeatedName: {}},\n" +
                "                 ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
    }

    @Test
    void rejectsDuplicatedValueProviderName() {
        // One variable named repeatedName is the value of both keys, so the only clash is between
        // the keys themselves.
        String uniqueNameScript = "" +
                "%dw 2.7\n" +
                "\n" +
                "import * from com::mulesoft::connectivity::Model\n" +
                "import * from com::mulesoft::connectivity::flow::Metadata\n" +
                "import * from com::mulesoft::connectivity::decorator::ValueProvider\n" +
                "\n" +
                "var repeatedName = defineValueProvider(???, ???)\n" +
                "\n" +
                "@FlowConnectorElement\n" +
                "var connector = {\n" +
                "    valueProviders: {repeatedName: repeatedName, repeatedName: repeatedName},\n" +
                "}";

        CollectedMessages collectedMessages = assertCompileFailure(uniqueNameScript);
        assertThat(collectedMessages.getErrors(), Matchers.hasSize(1));

        assertValidationMessage(collectedMessages.getErrors().get(0), "Duplicated value provider name 'repeatedName' found.", "connector", "\n" +
                "11|     valueProviders: {repeatedName: repeatedName, repeatedName: repeatedName},\n" +
                "                        ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
    }

    @Test
    void rejectsDuplicatedMetadataProviderName() {
        // The metadata provider is a typed executor lambda that returns success with an object
        // type, giving both duplicate keys a real value.
        String uniqueNameScript = "" +
                "%dw 2.7\n" +
                "\n" +
                "import * from com::mulesoft::connectivity::Model\n" +
                "import * from com::mulesoft::connectivity::flow::Metadata\n" +
                "import * from com::mulesoft::connectivity::metadata::Builder\n" +
                "\n" +
                "var orderType : TypeValueDefinition =\n" +
                "    createObjectTypeValueDefinition(\"Order\")\n" +
                "\n" +
                "var repeatedName: MetadataProviderExecutor<{objectType: String}, {errorMessage: String}, Any> =\n" +
                "    (key, conn) -> success(orderType)\n" +
                "\n" +
                "@FlowConnectorElement\n" +
                "var connector = {\n" +
                "    metadataProviders: {repeatedName: repeatedName, repeatedName: repeatedName},\n" +
                "}";

        CollectedMessages collectedMessages = assertCompileFailure(uniqueNameScript);
        assertThat(collectedMessages.getErrors(), Matchers.hasSize(1));

        assertValidationMessage(collectedMessages.getErrors().get(0), "Duplicated metadata provider name 'repeatedName' found.", "connector", "\n" +
                "15|     metadataProviders: {repeatedName: repeatedName, repeatedName: repeatedName},\n" +
                "                           ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
    }

    @Test
    void rejectsDuplicatedName() {
        // Each section uses repeatedName only once, so no single section holds a duplicate and
        // only the cross-section check can apply.
        String uniqueNameScript = "" +
                "%dw 2.7\n" +
                "\n" +
                "import * from com::mulesoft::connectivity::Model\n" +
                "import * from com::mulesoft::connectivity::flow::Metadata\n" +
                "import * from com::mulesoft::connectivity::decorator::ValueProvider\n" +
                "import * from com::mulesoft::connectivity::metadata::Builder\n" +
                "\n" +
                "var repeatedNameVP = defineValueProvider(???, ???)\n" +
                "\n" +
                "var orderType : TypeValueDefinition =\n" +
                "    createObjectTypeValueDefinition(\"Order\")\n" +
                "\n" +
                "var repeatedNameMP: MetadataProviderExecutor<{objectType: String}, {errorMessage: String}, Any> =\n" +
                "    (key, conn) -> success(orderType)\n" +
                "\n" +
                "@FlowConnectorElement\n" +
                "var connector = {\n" +
                "    operations: {repeatedName: {}},\n" +
                "    triggers: {repeatedName: {}},\n" +
                "    valueProviders: {repeatedName: repeatedNameVP},\n" +
                "    metadataProviders: {repeatedName: repeatedNameMP},\n" +
                "}";

        CollectedMessages collectedMessages = assertCompileFailure(uniqueNameScript);
        collectedMessages.getErrors().stream().map(m -> m.getMessage().getMessage()).forEach(System.out::println);
        // Exactly one error is expected, so the shared name must produce one combined error rather
        // than one error per section.
        assertThat(collectedMessages.getErrors(), Matchers.hasSize(1));

        assertValidationMessage(collectedMessages.getErrors().get(0), "Duplicated construct name 'repeatedName' found in: [VALUE_PROVIDER, METADATA_PROVIDER, OPERATION, TRIGGER]", "connector", "\n" +
                "17| var connector = {\n" +
                "        ^^^^^^^^^");
    }
}
