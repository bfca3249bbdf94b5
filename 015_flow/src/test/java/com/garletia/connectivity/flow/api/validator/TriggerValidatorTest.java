/*
 * Checks how trigger definitions in connector module source are validated. Each test builds the
 * module text, compiles it under the fixed rule set from getValidationConfiguration, and then
 * expects either a clean compile or exactly one error with a given message, kind and source
 * excerpt. Most tests write only the trigger-related declarations and pass them to
 * buildConnectorModule, which adds the imports and a connector that registers testTrigger and one
 * value provider. Two parameterized tests take their cases from getUnsupportedInputTypes and
 * getValidObjectTypes and splice each type into the inputMapper's first parameter with
 * String.format.
 */
package com.garletia.connectivity.flow.api.validator;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.hasSize;
import static org.junit.jupiter.api.TestInstance.Lifecycle.PER_CLASS;

import com.garletia.connectivity.flow.api.validator.rules.FlowConnectionsRule;
import com.garletia.connectivity.flow.api.validator.rules.FlowMessageRule;
import com.garletia.connectivity.flow.api.validator.rules.FlowMetadataProvidersRule;
import com.garletia.connectivity.flow.api.validator.rules.FlowOperationsRule;
import com.garletia.connectivity.flow.api.validator.rules.FlowTriggerRule;
import com.garletia.connectivity.flow.api.validator.rules.FlowTriggersRule;
import com.garletia.connectivity.flow.api.validator.rules.FlowValueProvidersRule;
import com.garletia.connectivity.flow.api.validator.rules.NoDynamicNamesRule;
import com.garletia.connectivity.flow.api.validator.rules.QueryBuilderUnionRule;
import com.garletia.connectivity.flow.api.validator.rules.RequiresValueProviderAnnotationRule;
import com.garletia.connectivity.flow.api.validator.rules.ResultSetsInTriggersRule;
import com.garletia.connectivity.flow.api.validator.rules.UnionRule;
import com.garletia.connectivity.validation.ValidationConfiguration;
import com.garletia.connectivity.validation.rules.ArrayRule;
import com.garletia.connectivity.validation.rules.ExecutorRule;
import com.garletia.connectivity.validation.rules.MessageRule;
import com.garletia.connectivity.validation.rules.ObjectRule;
import com.garletia.connectivity.validation.rules.OperationRule;
import com.garletia.connectivity.validation.rules.ProviderReferenceRule;
import com.garletia.connectivity.validation.rules.ReferenceRule;
import com.garletia.connectivity.validation.rules.TriggerRule;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * PER_CLASS makes JUnit use one instance for all tests in this class, which lets the MethodSource
 * factories named below be non-static instance methods.
 */
@TestInstance(PER_CLASS)
class TriggerValidatorTest extends AbstractValidatorTest {

    /**
     * Supplies the rule classes that every compile in this class is validated against. The error
     * counts asserted below assume exactly this set, so adding or removing a rule can change how
     * many errors a test sees.
     */
    @Override
    protected ValidationConfiguration getValidationConfiguration() {
        // The list mixes flow-specific rules from the flow validator package with general rules
        // from the shared validation package; the flow variants sit next to their general
        // counterparts, such as MessageRule with FlowMessageRule and TriggerRule with
        // FlowTriggerRule.
        return ValidationConfiguration.withRuleClasses(
            new Class[] {
                FlowValueProvidersRule.class,
                FlowMetadataProvidersRule.class,
                FlowOperationsRule.class,
                FlowTriggersRule.class,
                FlowConnectionsRule.class,
                OperationRule.class,
                ExecutorRule.class,
                MessageRule.class,
                FlowMessageRule.class,
                TriggerRule.class,
                FlowTriggerRule.class,
                ReferenceRule.class,
                ObjectRule.class,
                UnionRule.class,
                QueryBuilderUnionRule.class,
                ResultSetsInTriggersRule.class,
                NoDynamicNamesRule.class,
                ArrayRule.class,
                ProviderReferenceRule.class,
                RequiresValueProviderAnnotationRule.class,
            }
        );
    }

    /**
     * A connector object with no properties at all compiles, so the triggers property is optional;
     * the module is written inline because buildConnectorModule always adds a triggers entry.
     */
    @Test
    void acceptsConnectorWithNoTriggers() {
        // The module has only the header, imports, one type declaration and an empty connector
        // annotated with FlowConnectorElement.
        String connectorModule =
            "%dw 2.7\n" +
            "import * from com::mulesoft::connectivity::Model\n" +
            "import * from com::mulesoft::connectivity::Metadata\n" +
            "import * from com::mulesoft::connectivity::flow::Metadata\n" +
            "type OperationInputType = {myProperty: String}\n" +
            "\n" +
            "@FlowConnectorElement\n" +
            "var connector = {\n" +
            "}";

        assertCompileSuccessful(connectorModule);
    }

    /**
     * triggers must be an object keyed by trigger name; an array in its place is rejected even
     * when it is empty.
     */
    @Test
    void rejectsConnectorWithInvalidTriggersPropertyType() {
        // The empty array literal is typed Array<Nothing>, which is why the expected message shows
        // that as the actual type against the expected Object.
        String connectorModule =
            "%dw 2.7\n" +
            "import * from com::mulesoft::connectivity::Model\n" +
            "import * from com::mulesoft::connectivity::Metadata\n" +
            "import * from com::mulesoft::connectivity::flow::Metadata\n" +
            "\n" +
            "@FlowConnectorElement\n" +
            "var connector = {\n" +
            "   triggers: []\n" +
            "}";

        // assertCompileFailure returns the collected messages, so the test can assert on the count
        // and then on the single error.
        CollectedMessages collectedMessages = assertCompileFailure(connectorModule);
        assertThat(collectedMessages.getErrors(), hasSize(1));
        // The expected excerpt puts the carets under the whole triggers entry, the property whose
        // type is wrong, rather than under the connector declaration.
        assertValidationMessage(
            collectedMessages.getErrors().get(0),
            "Invalid type for property 'triggers'. Expected: Object; Actual: Array<Nothing>",
            "connector", "\n8|    triggers: []\n      ^^^^^^^^^^^^"
        );
    }

    /**
     * Every required trigger property is present except inputMapper, so the only error expected is
     * the one for the missing mapper.
     */
    @Test
    void rejectsTriggerWithNoInputMapper() {
        // Template shared by most tests: an operation whose input is OperationInputType and whose
        // executor returns an empty success, a TriggerStrategy that pulls items from the response
        // body and uses item.id as both watermark and identity, and a trigger that ties them
        // together. Here the trigger object has no inputMapper entry.
        String trigger =
            "type OperationInputType = {myProperty: String}\n" +
            "type ItemType = {id: String, name: String}\n" +
            "\n" +
            "var testOperation : Operation<OperationInputType, Array<ItemType>, ResultFailure<{}, Error>, Connection> = {\n" +
            "    name: \"testOperation\",\n" +
            "    displayName: \"Test\",\n" +
            "    executor: (parameter, connection) -> success([])\n" +
            "}\n" +
            "\n" +
            "var testTriggerStrategy : TriggerStrategy<HttpResponse<Array<ItemType>>, ItemType, ItemType, String> =\n" +
            "{\n" +
            "    items: (result) -> result.body!,\n" +
            "    item: (item) -> item,\n" +
            "    watermark: (result,item) -> item.id,\n" +
            "    identity: (item) -> item.id as String,\n" +
            "    watermarkCompareTo: DefaultWatermarkComparison\n" +
            "}\n" +
            "\n" +
            "@TriggerElement()\n" +
            "var testTrigger = {\n" +
            "    name: \"testTrigger\",\n" +
            "    displayName: \"Test Trigger\",\n" +
            "    metadata: { order: \"ASC\", paginated: false },\n" +
            "    strategy: testTriggerStrategy,\n" +
            "    operation: testOperation,\n" +
            "    initialWatermark: (triggerInput, connection) -> \"20200101\"\n" +
            "}";

        // The trigger text is spliced into the module after the imports, and the connector there
        // refers to the var named testTrigger.
        String connectorModule = buildConnectorModule(trigger);

        // Only one error may appear, so the rest of the trigger must stay valid under every
        // configured rule.
        CollectedMessages collectedMessages = assertCompileFailure(connectorModule);
        assertThat(collectedMessages.getErrors(), hasSize(1));
        // The missing property is reported at the point where the connector references
        // testTrigger, not at the trigger's own declaration; the carets cover the eleven
        // characters of testTrigger on the right-hand side.
        assertValidationMessage(
            collectedMessages.getErrors().get(0),
            "Missing 'inputMapper' property in trigger definition", "MissingRequiredProperty", "\n44|       testTrigger: testTrigger\n                       ^^^^^^^^^^^"
        );
    }

    /**
     * Mirror of the previous test: inputMapper is present and strategy is absent, and the error
     * kind and location match that test.
     */
    @Test
    void rejectsTriggerWithNoStrategy() {
        // The strategy var is still declared here but is never attached to the trigger, so the
        // trigger object carries no strategy.
        String trigger =
            "type OperationInputType = {myProperty: String}\n" +
            "type ItemType = {id: String, name: String}\n" +
            "\n" +
            "var testOperation : Operation<OperationInputType, Array<ItemType>, ResultFailure<{}, Error>, Connection> = {\n" +
            "    name: \"testOperation\",\n" +
            "    displayName: \"Test\",\n" +
            "    executor: (parameter, connection) -> success([])\n" +
            "}\n" +
            "\n" +
            "var testTriggerStrategy : TriggerStrategy<HttpResponse<Array<ItemType>>, ItemType, ItemType, String> =\n" +
            "{\n" +
            "    items: (result) -> result.body!,\n" +
            "    item: (item) -> item,\n" +
            "    watermark: (result,item) -> item.id,\n" +
            "    identity: (item) -> item.id as String,\n" +
            "    watermarkCompareTo: DefaultWatermarkComparison\n" +
            "}\n" +
            "\n" +
            "@TriggerElement()\n" +
            "var testTrigger = {\n" +
            "    name: \"testTrigger\",\n" +
            "    displayName: \"Test Trigger\",\n" +
            "    metadata: { order: \"ASC\", paginated: false },\n" +
            "    inputMapper: (ti, w) -> ti,\n" +
            "    operation: testOperation,\n" +
            "    initialWatermark: (triggerInput, connection) -> \"20200101\"\n" +
            "}";

        String connectorModule = buildConnectorModule(trigger);

        // One error is expected, with the same excerpt as the missing-inputMapper case because
        // both are reported at the connector's reference to testTrigger.
        CollectedMessages collectedMessages = assertCompileFailure(connectorModule);
        assertThat(collectedMessages.getErrors(), hasSize(1));
        assertValidationMessage(
            collectedMessages.getErrors().get(0),
            "Missing 'strategy' property in trigger definition", "MissingRequiredProperty", "\n44|       testTrigger: testTrigger\n                       ^^^^^^^^^^^"
        );
    }

    /**
     * Here the inputMapper's first parameter carries an explicit type, OperationInputType, an
     * object with one String property, and the module compiles.
     */
    @Test
    void acceptsTriggerWithoutInputMapperType() {
        // Differs from the shared template only in that the inputMapper is present and its first
        // parameter is written as ti : OperationInputType.
        String trigger =
            "type OperationInputType = {myProperty: String}\n" +
            "type ItemType = {id: String, name: String}\n" +
            "\n" +
            "var testOperation : Operation<OperationInputType, Array<ItemType>, ResultFailure<{}, Error>, Connection> = {\n" +
            "    name: \"testOperation\",\n" +
            "    displayName: \"Test\",\n" +
            "    executor: (parameter, connection) -> success([])\n" +
            "}\n" +
            "\n" +
            "var testTriggerStrategy : TriggerStrategy<HttpResponse<Array<ItemType>>, ItemType, ItemType, String> =\n" +
            "{\n" +
            "    items: (result) -> result.body!,\n" +
            "    item: (item) -> item,\n" +
            "    watermark: (result,item) -> item.id,\n" +
            "    identity: (item) -> item.id as String,\n" +
            "    watermarkCompareTo: DefaultWatermarkComparison\n" +
            "}\n" +
            "\n" +
            "@TriggerElement()\n" +
            "var testTrigger = {\n" +
            "    name: \"testTrigger\",\n" +
            "    displayName: \"Test Trigger\",\n" +
            "    metadata: { order: \"ASC\", paginated: false },\n" +
            "    strategy: testTriggerStrategy,\n" +
            "    operation: testOperation,\n" +
            "    inputMapper: (ti : OperationInputType, w) -> ti,\n" +
            "    initialWatermark: (triggerInput, connection) -> \"20200101\"\n" +
            "}\n";

        // No errors are expected, so the explicit parameter type must pass every input-type check
        // the rules apply.
        String connectorModule = buildConnectorModule(trigger);
        assertCompileSuccessful(connectorModule);
    }

    /**
     * Here the inputMapper's first parameter has no type written on it, and the module compiles.
     */
    @Test
    void acceptsTriggerWithInputMapperType() {
        // Same template with inputMapper written as (ti, w) -> ti, which leaves both parameters
        // untyped.
        String trigger =
            "type OperationInputType = {myProperty: String}\n" +
            "type ItemType = {id: String, name: String}\n" +
            "\n" +
            "var testOperation : Operation<OperationInputType, Array<ItemType>, ResultFailure<{}, Error>, Connection> = {\n" +
            "    name: \"testOperation\",\n" +
            "    displayName: \"Test\",\n" +
            "    executor: (parameter, connection) -> success([])\n" +
            "}\n" +
            "\n" +
            "var testTriggerStrategy : TriggerStrategy<HttpResponse<Array<ItemType>>, ItemType, ItemType, String> =\n" +
            "{\n" +
            "    items: (result) -> result.body!,\n" +
            "    item: (item) -> item,\n" +
            "    watermark: (result,item) -> item.id,\n" +
            "    identity: (item) -> item.id as String,\n" +
            "    watermarkCompareTo: DefaultWatermarkComparison\n" +
            "}\n" +
            "\n" +
            "@TriggerElement()\n" +
            "var testTrigger = {\n" +
            "    name: \"testTrigger\",\n" +
            "    displayName: \"Test Trigger\",\n" +
            "    metadata: { order: \"ASC\", paginated: false },\n" +
            "    strategy: testTriggerStrategy,\n" +
            "    operation: testOperation,\n" +
            "    inputMapper: (ti, w) -> ti,\n" +
            "    initialWatermark: (triggerInput, connection) -> \"20200101\"\n" +
            "}\n";

        String connectorModule = buildConnectorModule(trigger);
        assertCompileSuccessful(connectorModule);
    }

    /**
     * OperationInputType refers to itself through myProperty, and a self-referencing input type is
     * rejected even though ti is untyped in the inputMapper.
     */
    @Test
    void rejectsInputObjectPropertyWithRecursiveObjectType() {
        // Each line of this template starts with six spaces; the expected excerpt shows that
        // indentation, so changing it moves where the carets land.
        final String trigger =
            "      type OperationInputType = {myProperty: OperationInputType}\n" +
            "      type ItemType = {id: String, name: String}\n" +
            "\n" +
            "      var testOperation : Operation<OperationInputType, Array<ItemType>, ResultFailure<{}, Error>, Connection> = {\n" +
            "          name: \"testOperation\",\n" +
            "          displayName: \"Test\",\n" +
            "          executor: (parameter, connection) -> success([])\n" +
            "      }\n" +
            "\n" +
            "      var testTriggerStrategy : TriggerStrategy<HttpResponse<Array<ItemType>>, ItemType, ItemType, String> =\n" +
            "      {\n" +
            "          items: (result) -> result.body!,\n" +
            "          item: (item) -> item,\n" +
            "          watermark: (result,item) -> item.id,\n" +
            "          identity: (item) -> item.id as String,\n" +
            "          watermarkCompareTo: DefaultWatermarkComparison\n" +
            "      }\n" +
            "\n" +
            "      @TriggerElement()\n" +
            "      var testTrigger = {\n" +
            "          name: \"testTrigger\",\n" +
            "          displayName: \"Test Trigger\",\n" +
            "          metadata: { order: \"ASC\", paginated: false },\n" +
            "          strategy: testTriggerStrategy,\n" +
            "          operation: testOperation,\n" +
            "          inputMapper: (ti, w) -> ti,\n" +
            "          initialWatermark: (triggerInput, connection) -> \"20200101\"\n" +
            "      }\n";

        // The recursive type still reaches the trigger through testOperation's declared input type
        // and the untyped inputMapper.
        String connectorModule = buildConnectorModule(trigger);

        CollectedMessages collectedMessages = assertCompileFailure(connectorModule);
        assertThat(collectedMessages.getErrors(), hasSize(1));
        // The message path input.myProperty names the property that closes the cycle, and the
        // carets sit under the self-referencing OperationInputType on the right of myProperty, not
        // under the type's name.
        assertValidationMessage(
            collectedMessages.getErrors().get(0),
            "Recursive reference to type OperationInputType at input.myProperty",
            "InvalidFlowType", "\n11|       type OperationInputType = {myProperty: OperationInputType}\n                                                 ^^^^^^^^^^^^^^^^^^"
        );
    }

    /**
     * Runs once per case from getUnsupportedInputTypes, writing param.type as the declared type of
     * ti and expecting it to be rejected.
     */
    @MethodSource("getUnsupportedInputTypes")
    @ParameterizedTest
    void rejectsUnsupportedInputTypes(UnsupportedTypeTestParam param) {
        // The operation's input is the empty object {}, so the rejected type can only come from
        // what is written after ti. The template's only format directive is the %s in the
        // inputMapper, so any literal percent sign added to the template would have to be doubled.
        String trigger = String.format(
            "  type ItemType = {id: String, name: String}\n" +
            "\n" +
            "  var testOperation : Operation<{}, Array<ItemType>, ResultFailure<{}, Error>, Connection> = {\n" +
            "      name: \"testOperation\",\n" +
            "      displayName: \"Test\",\n" +
            "      executor: (parameter, connection) -> success([])\n" +
            "  }\n" +
            "\n" +
            "  var testTriggerStrategy : TriggerStrategy<HttpResponse<Array<ItemType>>, ItemType, ItemType, String> =\n" +
            "  {\n" +
            "      items: (result) -> result.body!,\n" +
            "      item: (item) -> item,\n" +
            "      watermark: (result,item) -> item.id,\n" +
            "      identity: (item) -> item.id as String,\n" +
            "      watermarkCompareTo: DefaultWatermarkComparison\n" +
            "  }\n" +
            "\n" +
            "  @TriggerElement()\n" +
            "  var testTrigger = {\n" +
            "      name: \"testTrigger\",\n" +
            "      displayName: \"Test Trigger\",\n" +
            "      metadata: { order: \"ASC\", paginated: false },\n" +
            "      strategy: testTriggerStrategy,\n" +
            "      operation: testOperation,\n" +
            "      inputMapper: (ti : %s, w) -> ti,\n" +
            "      initialWatermark: (triggerInput, connection) -> \"20200101\"\n" +
            "  }\n",
            param.type
        );

        // Each case yields a full module that differs from the others only in the type text after
        // ti.
        String connectorModule = buildConnectorModule(trigger);

        CollectedMessages collectedMessages = assertCompileFailure(connectorModule);

        // Exactly one error per case, even when a type has more than one problem; only the first
        // entry of param.reasons is checked below.
        assertThat(collectedMessages.getErrors(), hasSize(1));
        // The expected message comes from the case itself, built from its first reason, so every
        // case must list at least one reason or get(0) will throw.
        assertValidationMessage(
            collectedMessages.getErrors().get(0),
            param.getExpectedMessage(param.reasons.get(0)),
            "InvalidFlowType", String.format(
                "\n35|       inputMapper: (ti : %s, w) -> ti,\n                        ^^",
                param.type
            )
        );
    }

    /**
     * Runs once per type string from getValidObjectTypes and expects each one to be accepted as
     * the declared type of ti.
     */
    @ParameterizedTest
    @MethodSource("getValidObjectTypes")
    void acceptsInputObjectPropertyWithValidType(String type) {
        // Same template as the unsupported-type test, with the operation input kept as {} so that
        // only the substituted type is being tested.
        String trigger = String.format(
            "  type ItemType = {id: String, name: String}\n" +
            "\n" +
            "  var testOperation : Operation<{}, Array<ItemType>, ResultFailure<{}, Error>, Connection> = {\n" +
            "      name: \"testOperation\",\n" +
            "      displayName: \"Test\",\n" +
            "      executor: (parameter, connection) -> success([])\n" +
            "  }\n" +
            "\n" +
            "  var testTriggerStrategy : TriggerStrategy<HttpResponse<Array<ItemType>>, ItemType, ItemType, String> =\n" +
            "  {\n" +
            "      items: (result) -> result.body!,\n" +
            "      item: (item) -> item,\n" +
            "      watermark: (result,item) -> item.id,\n" +
            "      identity: (item) -> item.id as String,\n" +
            "      watermarkCompareTo: DefaultWatermarkComparison\n" +
            "  }\n" +
            "\n" +
            "  @TriggerElement()\n" +
            "  var testTrigger = {\n" +
            "      name: \"testTrigger\",\n" +
            "      displayName: \"Test Trigger\",\n" +
            "      metadata: { order: \"ASC\", paginated: false },\n" +
            "      strategy: testTriggerStrategy,\n" +
            "      operation: testOperation,\n" +
            "      inputMapper: (ti : %s, w) -> ti,\n" +
            "      initialWatermark: (triggerInput, connection) -> \"20200101\"\n" +
            "  }\n",
            type
        );

        // Success means none of the configured rules flags the substituted type, so a new rule
        // that tightens input types could make cases here fail.
        String connectorModule = buildConnectorModule(trigger);
        assertCompileSuccessful(connectorModule);
    }

    /**
     * A trigger input built from query-builder parts, with value-provider-backed objectType, a
     * discriminated field selection, an AND-capable QueryFilter and an optional bounded orderBy,
     * is accepted when the type itself has no QueryBuilder annotation.
     */
    @Test
    void acceptsQueryBuilder() {
        // The strategy works on plain arrays of objects rather than HTTP responses, and the
        // inputMapper ignores its arguments and returns a fixed query, headers and cookie object;
        // only the declared parameter types matter to the checks.
        String trigger =
            "var testOperation : Operation<{}, Array<{}>, ResultFailure<{}, Error>, Connection> = {\n" +
            "    name: \"testOperation\",\n" +
            "    displayName: \"Test\",\n" +
            "    executor: (parameter, connection) -> success([])\n" +
            "}\n" +
            "type QueryBuilderInputTypeTrigger = {\n" +
            "    objectType: @ValuesFrom(value = { name: \"queryBuilderObjectsValueProvider\" }) String,\n" +
            "    projectedFields: @FieldSelector()\n" +
            "                     @Discriminator(value = {key: \"kind\", defaultSelection: \"ALL\"})\n" +
            "                        (AllFieldsSelection | CustomFieldsSelection<@ValuesFrom(value = { name: \"queryBuilderFieldsValueProvider\", arguments: {objectType: \"/objectType\"}}) String>),\n" +
            "    filter: @ResultSetFilter()\n" +
            "            @Discriminator(value = {key: \"kind\", defaultSelection: \"NONE\"})\n" +
            "                QueryFilter<\n" +
            "                    @ValuesFrom(value = { name: \"queryBuilderFieldsValueProviderForTrigger\",\n" +
            "                        arguments: {objectType: \"/objectType\" }}) String,\n" +
            "                    @ValuesFrom(value = { name: \"queryBuilderOperatorsValueProvider\"}) String>,\n" +
            "    orderBy?: @Discriminator(value = {key: \"kind\", defaultSelection: \"NOT_SORTED\"}) @FieldOrder() @MinSize(value= 1) @MaxSize(value= 2)\n" +
            "      QueryFieldNoOrder | QueryManyFieldsManySortingOrder<@ValuesFrom(value = { name: \"queryBuilderFieldsValueProvider\", arguments: {objectType: \"/objectType\"}}) String>\n" +
            "}\n" +
            "\n" +
            "var queryBuilderTriggerStrategy : TriggerStrategy<Array<{}>, Object, Object, String> = {\n" +
            "    items: (result) -> result,\n" +
            "    item: (item) -> item,\n" +
            "    watermark: (result, item) -> item.createdAt as String,\n" +
            "    identity: (item) -> item.id as String,\n" +
            "    watermarkCompareTo: DefaultWatermarkComparison\n" +
            "}\n" +
            "\n" +
            "@TriggerElement()\n" +
            "var testTrigger = {\n" +
            "      name: \"testTrigger\",\n" +
            "      displayName: \"Test Trigger\",\n" +
            "      metadata: {\n" +
            "          order: \"ASC\",\n" +
            "          paginated: false\n" +
            "      },\n" +
            "      strategy: queryBuilderTriggerStrategy,\n" +
            "      operation: testOperation,\n" +
            "      inputMapper: (param: QueryBuilderInputTypeTrigger, watermark: String) ->\n" +
            "                        {query: { query: \"q\" }, headers: {}, cookie: {}},\n" +
            "      initialWatermark: (triggerInput, connection) -> |2025-01-01T12:00:00.000-00:00|\n" +
            "}";

        // The value provider named queryBuilderObjectsValueProvider, which objectType draws from,
        // is the one buildConnectorModule declares and registers on the connector.
        String connectorModule = buildConnectorModule(trigger);

        // orderBy is marked optional with ? and bounded by MinSize and MaxSize, and the module
        // still compiles.
        assertCompileSuccessful(connectorModule);
    }

    /**
     * The same input type as in acceptsQueryBuilder, without orderBy, but annotated with
     * QueryBuilder on the type itself, is rejected for trigger input.
     */
    @Test
    void rejectsQueryBuilderAnnotation() {
        // The only deliberate fault is the QueryBuilder annotation before the type's opening
        // brace; the filter still uses QueryFilter, so the AND check has nothing to report.
        String trigger =
            "var testOperation : Operation<{}, Array<{}>, ResultFailure<{}, Error>, Connection> = {\n" +
            "    name: \"testOperation\",\n" +
            "    displayName: \"Test\",\n" +
            "    executor: (parameter, connection) -> success([])\n" +
            "}\n" +
            "type QueryBuilderInputTypeTrigger = @QueryBuilder() {\n" +
            "    objectType: @ValuesFrom(value = { name: \"queryBuilderObjectsValueProvider\" }) String,\n" +
            "    projectedFields: @FieldSelector()\n" +
            "                     @Discriminator(value = {key: \"kind\", defaultSelection: \"ALL\"})\n" +
            "                        (AllFieldsSelection | CustomFieldsSelection<@ValuesFrom(value = { name: \"queryBuilderFieldsValueProvider\", arguments: {objectType: \"/objectType\"}}) String>),\n" +
            "    filter: @ResultSetFilter()\n" +
            "            @Discriminator(value = {key: \"kind\", defaultSelection: \"NONE\"})\n" +
            "                QueryFilter<\n" +
            "                    @ValuesFrom(value = { name: \"queryBuilderFieldsValueProviderForTrigger\",\n" +
            "                        arguments: {objectType: \"/objectType\" }}) String,\n" +
            "                    @ValuesFrom(value = { name: \"queryBuilderOperatorsValueProvider\"}) String>\n" +
            "}\n" +
            "\n" +
            "var queryBuilderTriggerStrategy : TriggerStrategy<Array<{}>, Object, Object, String> = {\n" +
            "    items: (result) -> result,\n" +
            "    item: (item) -> item,\n" +
            "    watermark: (result, item) -> item.createdAt as String,\n" +
            "    identity: (item) -> item.id as String,\n" +
            "    watermarkCompareTo: DefaultWatermarkComparison\n" +
            "}\n" +
            "\n" +
            "@TriggerElement()\n" +
            "var testTrigger = {\n" +
            "      name: \"testTrigger\",\n" +
            "      displayName: \"Test Trigger\",\n" +
            "      metadata: {\n" +
            "          order: \"ASC\",\n" +
            "          paginated: false\n" +
            "      },\n" +
            "      strategy: queryBuilderTriggerStrategy,\n" +
            "      operation: testOperation,\n" +
            "      inputMapper: (param: QueryBuilderInputTypeTrigger, watermark: String) ->\n" +
            "                        {query: { query: \"q\" }, headers: {}, cookie: {}},\n" +
            "      initialWatermark: (triggerInput, connection) -> |2025-01-01T12:00:00.000-00:00|\n" +
            "}";

        String connectorModule = buildConnectorModule(trigger);

        // One error only, which shows that the annotation check does not also raise the
        // AND-condition error.
        CollectedMessages collectedMessages = assertCompileFailure(connectorModule);
        assertThat(collectedMessages.getErrors(), hasSize(1));
        // The message prints the input type with its annotations stripped, for example
        // projectedFields as AllFieldsSelection | CustomFieldsSelection<String>. The carets span
        // the 28 characters of QueryBuilderInputTypeTrigger in the inputMapper's parameter list,
        // which is where the type is used.
        assertValidationMessage(
            collectedMessages.getErrors().get(0),
            "Trigger must not have a QueryBuilder annotation, at input: {\n  objectType: String, \n  projectedFields: AllFieldsSelection | CustomFieldsSelection<String>, \n  filter: QueryFilter<String, String>\n}",
            "InvalidFlowType", "\n47|       inputMapper: (param: QueryBuilderInputTypeTrigger, watermark: String) ->\n                               ^^^^^^^^^^^^^^^^^^^^^^^^^^^^"
        );
    }

    /**
     * A filter typed as NoQueryFilter | OrQueryFilter offers no way to combine conditions with
     * AND, and trigger input requires that.
     */
    @Test
    void rejectsQueryBuilderWithoutAnd() {
        // Apart from the filter union, this input type matches the one in acceptsQueryBuilder
        // minus orderBy, so the AND rule is the only one that should fire.
        String trigger =
            "var testOperation : Operation<{}, Array<{}>, ResultFailure<{}, Error>, Connection> = {\n" +
            "    name: \"testOperation\",\n" +
            "    displayName: \"Test\",\n" +
            "    executor: (parameter, connection) -> success([])\n" +
            "}\n" +
            "type QueryBuilderInputTypeTrigger = {\n" +
            "    objectType: @ValuesFrom(value = { name: \"queryBuilderObjectsValueProvider\" }) String,\n" +
            "    projectedFields: @FieldSelector()\n" +
            "                     @Discriminator(value = {key: \"kind\", defaultSelection: \"ALL\"})\n" +
            "                        (AllFieldsSelection | CustomFieldsSelection<@ValuesFrom(value = { name: \"queryBuilderFieldsValueProvider\", arguments: {objectType: \"/objectType\"}}) String>),\n" +
            "    filter: @ResultSetFilter()\n" +
            "            @Discriminator(value = {key: \"kind\", defaultSelection: \"NONE\"})\n" +
            "                (NoQueryFilter | OrQueryFilter<\n" +
            "                    @ValuesFrom(value = { name: \"queryBuilderFieldsValueProviderForTrigger\",\n" +
            "                        arguments: {objectType: \"/objectType\" }}) String,\n" +
            "                    @ValuesFrom(value = { name: \"queryBuilderOperatorsValueProvider\"}) String>)\n" +
            "}\n" +
            "\n" +
            "var queryBuilderTriggerStrategy : TriggerStrategy<Array<{}>, Object, Object, String> = {\n" +
            "    items: (result) -> result,\n" +
            "    item: (item) -> item,\n" +
            "    watermark: (result, item) -> item.createdAt as String,\n" +
            "    identity: (item) -> item.id as String,\n" +
            "    watermarkCompareTo: DefaultWatermarkComparison\n" +
            "}\n" +
            "\n" +
            "@TriggerElement()\n" +
            "var testTrigger = {\n" +
            "      name: \"testTrigger\",\n" +
            "      displayName: \"Test Trigger\",\n" +
            "      metadata: {\n" +
            "          order: \"ASC\",\n" +
            "          paginated: false\n" +
            "      },\n" +
            "      strategy: queryBuilderTriggerStrategy,\n" +
            "      operation: testOperation,\n" +
            "      inputMapper: (param: QueryBuilderInputTypeTrigger, watermark: String) ->\n" +
            "                        {query: { query: \"q\" }, headers: {}, cookie: {}},\n" +
            "      initialWatermark: (triggerInput, connection) -> |2025-01-01T12:00:00.000-00:00|\n" +
            "}";

        String connectorModule = buildConnectorModule(trigger);

        // Exactly one error is expected, so the union filter must not trip any other configured
        // rule.
        CollectedMessages collectedMessages = assertCompileFailure(connectorModule);
        assertThat(collectedMessages.getErrors(), hasSize(1));
        // The message renders the filter's type as it was written, NoQueryFilter |
        // OrQueryFilter<String, String>. The excerpt spans several lines, so it shows the first
        // line of the filter property, an ellipsis row, and the line that closes the union, with
        // no caret row.
        assertValidationMessage(
            collectedMessages.getErrors().get(0),
            "Trigger must support having 'AND' conditions, at input: NoQueryFilter | OrQueryFilter<String, String>",
            "InvalidFlowType", "\n21|     filter: @ResultSetFilter()\n  |  ...\n26|                     @ValuesFrom(value = { name: \"queryBuilderOperatorsValueProvider\"}) String>)\n"
        );
    }

    /**
     * Wraps trigger declarations in a complete module: the header and imports, then the given
     * text, then a value provider declaration and a connector that registers testTrigger and that
     * provider. Every trigger passed in must declare a var named testTrigger, and the header and
     * imports fill a fixed number of rows ahead of it, so any change to this template shifts the
     * positions shown in every expected excerpt above.
     */
    private static String buildConnectorModule(String trigger) {
        // The doubled %% makes String.format emit a single percent for the module header. The
        // trigger text is passed as an argument to %s, so any percent signs inside it are copied
        // as they are and not read as directives.
        return String.format(
            "%%dw 2.7\n" +
            "import * from com::mulesoft::connectivity::Model\n" +
            "import * from com::mulesoft::connectivity::Metadata\n" +
            "import * from com::mulesoft::connectivity::flow::Metadata\n" +
            "import * from com::mulesoft::connectivity::flow::Annotations\n" +
            "import * from com::mulesoft::connectivity::flow::QueryBuilder\n" +
            "import * from com::mulesoft::connectivity::decorator::Annotations\n" +
            "import * from com::mulesoft::connectivity::decorator::Trigger\n" +
            "import * from com::mulesoft::connectivity::decorator::ValueProvider\n" +
            "import * from com::mulesoft::connectivity::transport::Http\n" +
            "%s\n" +
            "\n" +
            "var queryBuilderObjectsValueProvider = defineValueProvider(???, ???)\n" +
            "\n" +
            "@FlowConnectorElement\n" +
            "var connector = {\n" +
            "   triggers: {\n" +
            "      testTrigger: testTrigger\n" +
            "   },\n" +
            "   valueProviders: {\n" +
            "      queryBuilderObjectsValueProvider: queryBuilderObjectsValueProvider\n" +
            "   }\n" +
            "}",
            trigger
        );
    }
}
