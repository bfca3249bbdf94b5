/*
 * Compiles small DataWeave connector modules under a fixed set of validation rules and checks
 * which value-provider references on operation input fields are accepted or rejected. Each test
 * writes an operation snippet and a value-provider map, and buildConnectorModule wraps them into a
 * full module that exposes testOperation and the given providers. The module text then goes to a
 * compile assertion inherited from AbstractValidatorTest. Passing cases require only a successful
 * compile. Failing cases require exactly one error and compare its message, a category string and
 * the caret-marked source excerpt, all checked against the twelve rules from
 * getValidationConfiguration.
 */
package com.garletia.connectivity.flow.api.validator;

import com.garletia.connectivity.flow.api.validator.rules.FlowOperationsRule;
import com.garletia.connectivity.flow.api.validator.rules.FlowValueProvidersRule;
import com.garletia.connectivity.flow.api.validator.rules.NoDynamicNamesRule;
import com.garletia.connectivity.flow.api.validator.rules.RequiresValueProviderAnnotationRule;
import com.garletia.connectivity.flow.api.validator.rules.UnionRule;
import com.garletia.connectivity.validation.ValidationConfiguration;
import com.garletia.connectivity.validation.rules.ArrayRule;
import com.garletia.connectivity.validation.rules.ExecutorRule;
import com.garletia.connectivity.validation.rules.MessageRule;
import com.garletia.connectivity.validation.rules.ObjectRule;
import com.garletia.connectivity.validation.rules.OperationRule;
import com.garletia.connectivity.validation.rules.ProviderReferenceRule;
import com.garletia.connectivity.validation.rules.ReferenceRule;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.mule.weave.v2.api.tooling.message.ValidationMessage;

/**
 * JUnit builds a single instance for the whole class, so any state kept on the instance is shared
 * by every test method here and is not rebuilt per method.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class OperationValueProviderValidationTest extends AbstractValidatorTest {

  /**
   * Supplies the rules that validate each compiled module; the expected error counts and messages
   * in the failure cases depend on exactly this set.
   */
  @Override
  protected ValidationConfiguration getValidationConfiguration() {
    // Twelve rule classes, mixing flow-specific rules with general ones. The failure cases assert
    // hasSize(1), so adding a rule that also reports on these modules, or dropping the one that
    // raises an expected message, changes their outcome.
    return ValidationConfiguration
        .withRuleClasses(new Class[] {FlowValueProvidersRule.class, FlowOperationsRule.class,
                                      OperationRule.class,
                                      ExecutorRule.class, MessageRule.class, ReferenceRule.class,
                                      ObjectRule.class, UnionRule.class, NoDynamicNamesRule.class,
                                      ArrayRule.class, ProviderReferenceRule.class,
                                      RequiresValueProviderAnnotationRule.class});
  }

  protected static String buildConnectorModule(String operation, String valueProviders) {
    return "%dw 2.7\n" +
        String.format(
                      "import * from com::mulesoft::connectivity::Model\nimport * from com::mulesoft::connectivity::Metadata\nimport * from com::mulesoft::connectivity::flow::Metadata\nimport * from com::mulesoft::connectivity::flow::Annotations\n%s" +
                          "@FlowConnectorElement\n" +
                          "var connector = {\n" +
                          "   operations: {\n" +
                          "      testOperation: testOperation\n" +
                          "   },\n" +
                          "valueProviders: {%s}\n" +
                          "}",
                      operation,
                      valueProviders);
  }

  @Test
  void acceptsValueProviderWithoutArguments() {
    // As in most snippets here, the line holding the two lambdas ends without a newline. The
    // OperationInputType declaration therefore continues on that same module line.
    String operation = "import * from com::mulesoft::connectivity::flow::QueryBuilder\n"
        + "import * from com::mulesoft::connectivity::decorator::Annotations\n"
        + "import * from com::mulesoft::connectivity::decorator::ValueProvider\n"
        + "import * from com::mulesoft::connectivity::Model\n"
        + "var testValueProvider = defineValueProvider(\n"
        + "                    (parameter: {}, connection) -> success({}), (response: Object) -> [{value: \"val1\", displayValue: {label: \"label1\"}}])"
        + "type OperationInputType = {myProperty: @ValuesFrom(value = { name: \"testValueProvider\" }) String}\n\n"
        + "@OperationElement()\n"
        + "var testOperation : Operation<OperationInputType, {}, ResultFailure<{}, Error>, Connection> = {\n"
        + "    name: \"testOperation\",\n"
        + "    displayName: \"Test\",\n"
        + "    executor: (parameter, connection) -> success( {myProperty: \"foo\"})\n"
        + "}\n";

    // Registers the provider under the key testValueProvider, the name that @ValuesFrom refers to;
    // the wrongName case shows a mismatch between the two is rejected.
    String valueProviders = "testValueProvider: testValueProvider";
    assertCompileSuccessful(buildConnectorModule(operation, valueProviders));
  }

  @Test
  void acceptsValueProviderWithArguments() {
    String operation = "import * from com::mulesoft::connectivity::flow::QueryBuilder\n"
        + "import * from com::mulesoft::connectivity::decorator::Annotations\n"
        + "import * from com::mulesoft::connectivity::decorator::ValueProvider\n"
        + "import * from com::mulesoft::connectivity::Model\n"
        + "var testValueProvider = defineValueProvider(\n"
        + "                    (parameter: {recordType: String}, connection) -> success({}), (response: Object) -> [{value: \"val1\", displayValue: {label: \"label1\"}}])"
        + "type OperationInputType = {recordType: String, myProperty: @ValuesFrom(value = { name: \"testValueProvider\", arguments: {recordType: \"/recordType\" }  }) String}\n\n"
        + "@OperationElement()\n"
        + "var testOperation : Operation<OperationInputType, {}, ResultFailure<{}, Error>, Connection> = {\n"
        + "    name: \"testOperation\",\n"
        + "    displayName: \"Test\",\n"
        + "    executor: (parameter, connection) -> success( {myProperty: \"foo\"})\n"
        + "}\n";
    String valueProviders = "testValueProvider: testValueProvider";

    // Same provider registration as the no-argument case; only the annotation's arguments and the
    // provider's parameter type differ.
    assertCompileSuccessful(buildConnectorModule(operation, valueProviders));
  }

  @Test
  void rejectsValueProviderWrongName() {
    String operation = "import * from com::mulesoft::connectivity::flow::QueryBuilder\n"
        + "import * from com::mulesoft::connectivity::decorator::Annotations\n"
        + "import * from com::mulesoft::connectivity::decorator::ValueProvider\n"
        + "import * from com::mulesoft::connectivity::Model\n"
        + "var testValueProvider = defineValueProvider(\n"
        + "                    (parameter: {}, connection) -> success({}), (response: Object) -> [{value: \"val1\", displayValue: {label: \"label1\"}}])"
        + "type OperationInputType = {myProperty: @ValuesFrom(value = { name: \"wrongName\" }) String}\n\n"
        + "@OperationElement()\n"
        + "var testOperation : Operation<OperationInputType, {}, ResultFailure<{}, Error>, Connection> = {\n"
        + "    name: \"testOperation\",\n"
        + "    displayName: \"Test\",\n"
        + "    executor: (parameter, connection) -> success( {myProperty: \"foo\"})\n"
        + "}\n";
    String valueProviders = "testValueProvider: testValueProvider";

    // assertCompileFailure hands back the collected messages so the errors it gathered can be
    // inspected below.
    CollectedMessages collectedMessages = assertCompileFailure(buildConnectorModule(operation, valueProviders));
    // The unknown name must yield one error and no others from the configured rules.
    MatcherAssert.assertThat(collectedMessages.getErrors(), Matchers.hasSize(1));
    assertValidationMessage((ValidationMessage) collectedMessages.getErrors().get(0),
                            "Cannot find value provider 'wrongName'.",
                            "connector",
                            "\n11|                     (parameter: {}, connection) -> success({}), (response: Object) -> [{value: \"val1\", displayValue: {label: \"label1\"}}])type OperationInputType = {myProperty: @ValuesFrom(value = { name: \"wrongName\" }) String}\n"
                                + "                                                                                                                                                                                    ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
  }

  @Test
  void rejectsValueProviderMissingArgument() {
    String operation = "import * from com::mulesoft::connectivity::flow::QueryBuilder\n"
        + "import * from com::mulesoft::connectivity::decorator::Annotations\n"
        + "import * from com::mulesoft::connectivity::decorator::ValueProvider\n"
        + "import * from com::mulesoft::connectivity::Model\n"
        + "var testValueProvider = defineValueProvider(\n"
        + "                    (parameter: {recordType: String}, connection) -> success({}), (response: Object) -> [{value: \"val1\", displayValue: {label: \"label1\"}}])"
        + "type OperationInputType = {recordType: String, myProperty: @ValuesFrom(value = { name: \"testValueProvider\" }) String}\n\n"
        + "@OperationElement()\n"
        + "var testOperation : Operation<OperationInputType, {}, ResultFailure<{}, Error>, Connection> = {\n"
        + "    name: \"testOperation\",\n"
        + "    displayName: \"Test\",\n"
        + "    executor: (parameter, connection) -> success( {myProperty: \"foo\"})\n"
        + "}\n";

    String valueProviders = "testValueProvider: testValueProvider";
    CollectedMessages collectedMessages = assertCompileFailure(buildConnectorModule(operation, valueProviders));
    MatcherAssert.assertThat(collectedMessages.getErrors(), Matchers.hasSize(1));
    // Unlike the unknown-name case, this error uses the InvalidFlowType category and reports the
    // path input.myProperty, which locates the annotated field inside the operation input.
    assertValidationMessage((ValidationMessage) collectedMessages.getErrors().get(0),
                            "Invalid value provider reference at input.myProperty missing parameter 'recordType'",
                            "InvalidFlowType",
                            "\n11|                     (parameter: {recordType: String}, connection) -> success({}), (response: Object) -> [{value: \"val1\", displayValue: {label: \"label1\"}}])type OperationInputType = {recordType: String, myProperty: @ValuesFrom(value = { name: \"testValueProvider\" }) String}\n"
                                + "                                                                                                                                                                                                                          ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
  }

  /**
   * The argument key recordType matches the provider parameter, but its selector /objectType
   * points at a field OperationInputType does not have, so the selector itself is what fails.
   */
  @Test
  void rejectsValueProviderWithArgumentWithWrongPath() {
    String operation = "import * from com::mulesoft::connectivity::flow::QueryBuilder\n"
        + "import * from com::mulesoft::connectivity::decorator::Annotations\n"
        + "import * from com::mulesoft::connectivity::decorator::ValueProvider\n"
        + "import * from com::mulesoft::connectivity::Model\n"
        + "var testValueProvider = defineValueProvider(\n"
        + "                    (parameter: {recordType: String}, connection) -> success({}), (response: Object) -> [{value: \"val1\", displayValue: {label: \"label1\"}}])"
        + "type OperationInputType = {recordType: String, myProperty: @ValuesFrom(value = { name: \"testValueProvider\", arguments: {recordType: \"/objectType\" }  }) String}\n\n"
        + "@OperationElement()\n"
        + "var testOperation : Operation<OperationInputType, {}, ResultFailure<{}, Error>, Connection> = {\n"
        + "    name: \"testOperation\",\n"
        + "    displayName: \"Test\",\n"
        + "    executor: (parameter, connection) -> success( {myProperty: \"foo\"})\n"
        + "}\n";

    String valueProviders = "testValueProvider: testValueProvider";
    CollectedMessages collectedMessages = assertCompileFailure(buildConnectorModule(operation, valueProviders));
    MatcherAssert.assertThat(collectedMessages.getErrors(), Matchers.hasSize(1));
    // The message names both the provider parameter and the unresolved selector, plus the type
    // that was searched; like the unknown-name case it uses the connector category.
    assertValidationMessage((ValidationMessage) collectedMessages.getErrors().get(0),
                            "Value passed into parameter selector 'recordType': Selector '/objectType' doesn't exist in the type: OperationInputType",
                            "connector",
                            "\n11|                     (parameter: {recordType: String}, connection) -> success({}), (response: Object) -> [{value: \"val1\", displayValue: {label: \"label1\"}}])type OperationInputType = {recordType: String, myProperty: @ValuesFrom(value = { name: \"testValueProvider\", arguments: {recordType: \"/objectType\" }  }) String}\n"
                                + "                                                                                                                                                                                                                          ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
  }

  /**
   * Every parameter the provider expects is supplied, but accountType is extra. The extra argument
   * is rejected even though its own selector, /recordType, resolves.
   */
  @Test
  void rejectsValueProviderWithExtraArguments() {
    String operation = "import * from com::mulesoft::connectivity::flow::QueryBuilder\n"
        + "import * from com::mulesoft::connectivity::decorator::Annotations\n"
        + "import * from com::mulesoft::connectivity::decorator::ValueProvider\n"
        + "import * from com::mulesoft::connectivity::Model\n"
        + "var testValueProvider = defineValueProvider(\n"
        + "                    (parameter: {recordType: String}, connection) -> success({}), (response: Object) -> [{value: \"val1\", displayValue: {label: \"label1\"}}])"
        + "type OperationInputType = {recordType: String, myProperty: @ValuesFrom(value = { name: \"testValueProvider\", arguments: {recordType: \"/recordType\", accountType: \"/recordType\" }  }) String}\n\n"
        + "@OperationElement()\n"
        + "var testOperation : Operation<OperationInputType, {}, ResultFailure<{}, Error>, Connection> = {\n"
        + "    name: \"testOperation\",\n"
        + "    displayName: \"Test\",\n"
        + "    executor: (parameter, connection) -> success( {myProperty: \"foo\"})\n"
        + "}\n";

    String valueProviders = "testValueProvider: testValueProvider";
    CollectedMessages collectedMessages = assertCompileFailure(buildConnectorModule(operation, valueProviders));
    MatcherAssert.assertThat(collectedMessages.getErrors(), Matchers.hasSize(1));
    // The error names the surplus parameter and the provider, and the carets again span the whole
    // annotated type including the longer arguments object.
    assertValidationMessage((ValidationMessage) collectedMessages.getErrors().get(0),
                            "Invalid value provider reference at input.myProperty parameter 'accountType' does not match to any parameter defined in the value provider 'testValueProvider'",
                            "InvalidFlowType",
                            "\n11|                     (parameter: {recordType: String}, connection) -> success({}), (response: Object) -> [{value: \"val1\", displayValue: {label: \"label1\"}}])type OperationInputType = {recordType: String, myProperty: @ValuesFrom(value = { name: \"testValueProvider\", arguments: {recordType: \"/recordType\", accountType: \"/recordType\" }  }) String}\n"
                                + "                                                                                                                                                                                                                          ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
  }

  /**
   * Wrapping the field in CustomFieldsSelection brings in a requirement for a provider with String
   * values and FieldType display properties. This provider meets it by casting its result to
   * Array<ProvidedValue<String, FieldType>>.
   */
  @Test
  void acceptsRequiresValueProvider() {
    // Unlike the earlier snippets, the provider line here ends with a newline, so the type
    // declaration sits on its own module line.
    String operation = "import * from com::mulesoft::connectivity::flow::QueryBuilder\n"
        + "import * from com::mulesoft::connectivity::decorator::Annotations\n"
        + "import * from com::mulesoft::connectivity::decorator::ValueProvider\n"
        + "import * from com::mulesoft::connectivity::Model\n"
        + "var testValueProvider = defineValueProvider(\n"
        + "                    (parameter: {}, connection) -> success({}), (response: Object) -> [{value: \"val1\", displayValue: {label: \"label1\", properties: {fieldType: String}}}] as Array<ProvidedValue<String, FieldType>>)\n"
        + "type OperationInputType = {myProperty: CustomFieldsSelection<@ValuesFrom(value = { name: \"testValueProvider\" }) String>}\n\n"
        + "@OperationElement()\n"
        + "var testOperation : Operation<OperationInputType, {}, ResultFailure<{}, Error>, Connection> = {\n"
        + "    name: \"testOperation\",\n"
        + "    displayName: \"Test\",\n"
        + "    executor: (parameter, connection) -> success( {myProperty: \"foo\"})\n"
        + "}\n";

    String valueProviders = "testValueProvider: testValueProvider";
    // Passes only when the provider's declared value type and display properties type both meet
    // the requirement.
    assertCompileSuccessful(buildConnectorModule(operation, valueProviders));
  }

  @Test
  void rejectsRequiresValueProviderWithoutValueProvider() {
    // The provider's cast to ProvidedValue<String, {}> does not matter here, because nothing in
    // OperationInputType refers to the provider.
    String operation = "import * from com::mulesoft::connectivity::flow::QueryBuilder\n"
        + "import * from com::mulesoft::connectivity::decorator::Annotations\n"
        + "import * from com::mulesoft::connectivity::decorator::ValueProvider\n"
        + "import * from com::mulesoft::connectivity::Model\n"
        + "var testValueProvider = defineValueProvider(\n"
        + "                    (parameter: {}, connection) -> success({}), (response: Object) -> [{value: \"val1\", displayValue: {label: \"label1\", properties: {fieldType: \"String\"}}}] as Array<ProvidedValue<String, {}>>)\n"
        + "type OperationInputType = {myProperty: CustomFieldsSelection<String>}\n\n"
        + "@OperationElement()\n"
        + "var testOperation : Operation<OperationInputType, {}, ResultFailure<{}, Error>, Connection> = {\n"
        + "    name: \"testOperation\",\n"
        + "    displayName: \"Test\",\n"
        + "    executor: (parameter, connection) -> success( {myProperty: \"foo\"})\n"
        + "}\n";

    String valueProviders = "testValueProvider: testValueProvider";
    CollectedMessages collectedMessages = assertCompileFailure(buildConnectorModule(operation, valueProviders));
    MatcherAssert.assertThat(collectedMessages.getErrors(), Matchers.hasSize(1));
    assertValidationMessage((ValidationMessage) collectedMessages.getErrors().get(0),
                            "Property at input.myProperty.fields[] requires a value provider but none was defined.",
                            "InvalidFlowType",
                            "\n88|   fields: Array<@RequiresValueProvider(value = {providedValueType: String, displayPropertiesType: FieldType}) F>\n"
                                + "                    ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
  }

  /**
   * The provider is cast to Array<ProvidedValue<Number, FieldType>>, so its value type Number
   * conflicts with the required String while the display properties still match.
   */
  @Test
  void rejectsRequiresValueProviderWrongValueType() {
    String operation = "import * from com::mulesoft::connectivity::flow::QueryBuilder\n"
        + "import * from com::mulesoft::connectivity::decorator::Annotations\n"
        + "import * from com::mulesoft::connectivity::decorator::ValueProvider\n"
        + "import * from com::mulesoft::connectivity::Model\n"
        + "var testValueProvider = defineValueProvider(\n"
        + "                    (parameter: {}, connection) -> success({}), (response: Object) -> [{value: 1, displayValue: {label: \"label1\", properties: {fieldType: \"String\"}}}] as Array<ProvidedValue<Number, FieldType>>)\n"
        + "type OperationInputType = {myProperty: CustomFieldsSelection<@ValuesFrom(value = { name: \"testValueProvider\" }) String>}\n\n"
        + "@OperationElement()\n"
        + "var testOperation : Operation<OperationInputType, {}, ResultFailure<{}, Error>, Connection> = {\n"
        + "    name: \"testOperation\",\n"
        + "    displayName: \"Test\",\n"
        + "    executor: (parameter, connection) -> success( {myProperty: \"foo\"})\n"
        + "}\n";

    String valueProviders = "testValueProvider: testValueProvider";
    CollectedMessages collectedMessages = assertCompileFailure(buildConnectorModule(operation, valueProviders));
    MatcherAssert.assertThat(collectedMessages.getErrors(), Matchers.hasSize(1));
    // Only the value type is reported: the required side is written fully qualified as
    // dw::Core::String and the received side as Number.
    assertValidationMessage((ValidationMessage) collectedMessages.getErrors().get(0),
                            "Invalid value provider at input.myProperty.fields[] required value type is dw::Core::String but received Number",
                            "InvalidFlowType",
                            "\n88|   fields: Array<@RequiresValueProvider(value = {providedValueType: String, displayPropertiesType: FieldType}) F>\n"
                                + "                    ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
  }

  /**
   * The value type matches, but the display properties are typed {aField: String} instead of
   * FieldType, so only the second half of the requirement is exercised.
   */
  @Test
  void rejectsRequiresValueProviderWrongDisplayPropertiesType() {
    String operation = "import * from com::mulesoft::connectivity::flow::QueryBuilder\n"
        + "import * from com::mulesoft::connectivity::decorator::Annotations\n"
        + "import * from com::mulesoft::connectivity::decorator::ValueProvider\n"
        + "import * from com::mulesoft::connectivity::Model\n"
        + "var testValueProvider = defineValueProvider(\n"
        + "                    (parameter: {}, connection) -> success({}), (response: Object) -> [{value: \"val1\", displayValue: {label: \"label1\", properties: {aField: \"String\"}}}] as Array<ProvidedValue<String, {aField: String}>>)\n"
        + "type OperationInputType = {myProperty: CustomFieldsSelection<@ValuesFrom(value = { name: \"testValueProvider\" }) String>}\n\n"
        + "@OperationElement()\n"
        + "var testOperation : Operation<OperationInputType, {}, ResultFailure<{}, Error>, Connection> = {\n"
        + "    name: \"testOperation\",\n"
        + "    displayName: \"Test\",\n"
        + "    executor: (parameter, connection) -> success( {myProperty: \"foo\"})\n"
        + "}\n";

    String valueProviders = "testValueProvider: testValueProvider";
    CollectedMessages collectedMessages = assertCompileFailure(buildConnectorModule(operation, valueProviders));
    MatcherAssert.assertThat(collectedMessages.getErrors(), Matchers.hasSize(1));
    // The received side appears as the closed object {| aField: "String" |}, so the assertion
    // depends on that exact rendering. Category and excerpt match the other requirement failures.
    assertValidationMessage((ValidationMessage) collectedMessages.getErrors().get(0),
                            "Invalid value provider at input.myProperty.fields[] required display properties type is com::mulesoft::connectivity::flow::QueryBuilder::FieldType but received {| aField: \"String\" |}",
                            "InvalidFlowType",
                            "\n88|   fields: Array<@RequiresValueProvider(value = {providedValueType: String, displayPropertiesType: FieldType}) F>\n"
                                + "                    ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
  }

  /**
   * The selector is written as recordType without a leading slash, and the annotated field is
   * nested inside myField next to a recordType field. This form is expected to compile, so any
   * change to selector resolution must keep it accepted alongside the /recordType form.
   */
  @Test
  void acceptsValueProviderWithArgumentsInnerObject() {
    // This snippet also ends the provider line with a newline, placing the type declaration on its
    // own module line.
    String operation = "import * from com::mulesoft::connectivity::flow::QueryBuilder\n"
        + "import * from com::mulesoft::connectivity::decorator::Annotations\n"
        + "import * from com::mulesoft::connectivity::decorator::ValueProvider\n"
        + "import * from com::mulesoft::connectivity::Model\n"
        + "var testValueProvider = defineValueProvider(\n"
        + "                    (parameter: {recordType: String}, connection) -> success({}), (response: Object) -> [{value: \"val1\", displayValue: {label: \"label1\"}}])\n"
        + "type OperationInputType = {myField: {recordType: String, myProperty: @ValuesFrom(value = { name: \"testValueProvider\", arguments: {recordType: \"recordType\" }}) String }}\n\n"
        + "@OperationElement()\n"
        + "var testOperation : Operation<OperationInputType, {}, ResultFailure<{}, Error>, Connection> = {\n"
        + "    name: \"testOperation\",\n"
        + "    displayName: \"Test\",\n"
        + "    executor: (parameter, connection) -> success( {myProperty: \"foo\"})\n"
        + "}\n";
    String valueProviders = "testValueProvider: testValueProvider";

    // Only a successful compile is asserted; no message contents are examined.
    assertCompileSuccessful(buildConnectorModule(operation, valueProviders));
  }

}
