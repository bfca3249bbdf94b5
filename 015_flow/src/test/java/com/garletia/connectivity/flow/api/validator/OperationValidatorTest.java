/*
 * Checks that the flow connector validator accepts or rejects DataWeave connector scripts written
 * as Java strings. Most tests place one operation definition in a fixed connector template,
 * compile it through the inherited assertCompileSuccessful or assertCompileFailure helpers, and
 * read back the collected errors and warnings. They then pin each expected message's text, its
 * kind (such as InvalidFlowType or connector) and the source snippet with its caret underline.
 * Every compile uses the rule set returned by getValidationConfiguration. Expected line numbers in
 * the snippets follow from the exact layout of the generated script, so editing a template or a
 * test's operation text shifts them.
 */
package com.garletia.connectivity.flow.api.validator;

import static java.lang.String.format;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.anything;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.equalToCompressingWhiteSpace;
import static org.hamcrest.Matchers.greaterThan;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.not;

import com.garletia.connectivity.flow.api.validator.rules.FieldOrderRule;
import com.garletia.connectivity.flow.api.validator.rules.FlowMetadataProvidersRule;
import com.garletia.connectivity.flow.api.validator.rules.FlowOperationsRule;
import com.garletia.connectivity.flow.api.validator.rules.FlowValueProvidersRule;
import com.garletia.connectivity.flow.api.validator.rules.NoDynamicNamesRule;
import com.garletia.connectivity.flow.api.validator.rules.QueryBuilderUnionRule;
import com.garletia.connectivity.flow.api.validator.rules.ResultSetsInTriggersRule;
import com.garletia.connectivity.flow.api.validator.rules.UnionRule;
import com.garletia.connectivity.flow.api.validator.rules.UnsupportedTypeRule;
import com.garletia.connectivity.validation.ValidationConfiguration;
import com.garletia.connectivity.validation.rules.ArrayRule;
import com.garletia.connectivity.validation.rules.ExecutorRule;
import com.garletia.connectivity.validation.rules.IntersectionRule;
import com.garletia.connectivity.validation.rules.MessageRule;
import com.garletia.connectivity.validation.rules.ObjectRule;
import com.garletia.connectivity.validation.rules.OperationRule;
import com.garletia.connectivity.validation.rules.ProviderReferenceRule;
import com.garletia.connectivity.validation.rules.ReferenceRule;

import java.util.List;

import org.apache.commons.lang3.tuple.Triple;
import org.hamcrest.Matcher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;
import org.mule.weave.v2.api.tooling.message.ValidationMessage;

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class OperationValidatorTest extends AbstractValidatorTest {

  /**
   * Supplies the validation rules that every compile in this class runs: nine flow-specific rules
   * from the flow validator rules package and eight generic ones from the shared validation rules
   * package. Many tests assert an exact error count such as hasSize(1) and read errors by index.
   * Adding or dropping a rule class here can therefore change those counts and which message comes
   * first.
   */
  @Override
  protected ValidationConfiguration getValidationConfiguration() {
    return ValidationConfiguration.withRuleClasses(
        FlowValueProvidersRule.class,
        FlowMetadataProvidersRule.class,
        FlowOperationsRule.class,
        OperationRule.class,
        ExecutorRule.class,
        MessageRule.class,
        ReferenceRule.class,
        ObjectRule.class,
        UnionRule.class,
        IntersectionRule.class,
        QueryBuilderUnionRule.class,
        ResultSetsInTriggersRule.class,
        FieldOrderRule.class,
        NoDynamicNamesRule.class,
        ArrayRule.class,
        UnsupportedTypeRule.class,
        ProviderReferenceRule.class
        );
  }

  private static String buildConnectorModule(String operation) {
    // No newline follows testOperation: testOperation, so the closing brace of operations ends up
    // on the same line. Expected snippets such as '12|       testOperation: testOperation   }'
    // depend on this. The snippet is a format argument, not part of the pattern, so a percent sign
    // inside it is copied as is.
    return String.format(
        "%%dw 2.7\n" +
            "import * from com::mulesoft::connectivity::Model\n" +
            "import * from com::mulesoft::connectivity::Metadata\n" +
            "import * from com::mulesoft::connectivity::flow::Metadata\n" +
            "import * from com::mulesoft::connectivity::flow::Annotations\n" +
            "import * from com::mulesoft::connectivity::flow::QueryBuilder\n" +
            "import * from com::mulesoft::connectivity::decorator::Annotations\n" +
            "%s\n" +
            "@FlowConnectorElement\n" +
            "var connector = {\n" +
            "   operations: {\n" +
            "      testOperation: testOperation" +
            "   }\n" +
            "}", operation);
  }

  /**
   * The script is written out in full here because buildConnectorModule always adds an operations
   * entry that points at testOperation. The connector object is empty, so it has no operations
   * property at all, and this must still compile successfully. OperationInputType is declared but
   * never used.
   */
  @Test
  void acceptsConnectorWithNoOperations() {
    assertCompileSuccessful("%dw 2.7\n" +
        "import * from com::mulesoft::connectivity::Model\n" +
        "import * from com::mulesoft::connectivity::Metadata\n" +
        "import * from com::mulesoft::connectivity::flow::Metadata\n" +
        "type OperationInputType = {myProperty: String}\n" +
        "\n" +
        "@FlowConnectorElement\n" +
        "var connector = {\n" +
        "}");
  }

  /**
   * An operation variable with no right-hand side yields two errors: a MissingExpression error
   * from parsing, and a connector-level type error because the empty variable is typed Nothing
   * rather than Operation.
   */
  @Test
  void rejectsOperationWithMissingValue() {
    String operation = "@OperationElement() var testOperation = ";
    String script = buildConnectorModule(operation);
    CollectedMessages collectedMessages = assertCompileFailure(script);
    // The two errors are read by index, so the test fixes their order: the missing expression
    // first, then the type mismatch.
    assertThat(collectedMessages.getErrors(), hasSize(2));
    assertValidationMessage(collectedMessages.getErrors().get(0),
        "Missing Variable Expression i.e var a = 1",
        "MissingExpression",
        "\n8| @OperationElement() var testOperation = \n...\n@FlowConnectorElement\n");
    assertValidationMessage(collectedMessages.getErrors().get(1),
        "Invalid type for operation 'testOperation'. Expected: Operation Actual: Nothing",
        "connector",
        "\n12|       testOperation: testOperation   }\n                         ^^^^^^^^^^^^^");
  }

  /**
   * operations must be an object keyed by operation name. An empty array is reported with its
   * inferred type Array<Nothing>, and the connector has no operation entries to check beyond that.
   */
  @Test
  void rejectsConnectorWithInvalidOperationsPropertyType() {
    String script = "%dw 2.7\n" +
        "import * from com::mulesoft::connectivity::Model\n" +
        "import * from com::mulesoft::connectivity::Metadata\n" +
        "import * from com::mulesoft::connectivity::flow::Metadata\n" +
        "\n" +
        "@FlowConnectorElement\n" +
        "var connector = {\n" +
        "   operations: []\n" +
        "}";
    CollectedMessages collectedMessages = assertCompileFailure(script);
    assertThat(collectedMessages.getErrors(), hasSize(1));
    assertValidationMessage(collectedMessages.getErrors().get(0),
        "Invalid type for property 'operations'. Expected: Object; Actual: Array<Nothing>",
        "connector",
        "\n8|    operations: []\n      ^^^^^^^^^^^^^^");
  }

  /**
   * When the variable declares the full Operation<...> type, a missing executor is reported with
   * kind MissingRequiredProperty rather than the connector kind used in the implicit-type case
   * below.
   */
  @Test
  void rejectsOperationWithNoExecutorWhenUsingExplicitType() {
    String operation = "@OperationElement()\n" +
        "var testOperation : Operation<{}, {}, ResultFailure<{}, Error>, Connection> = {\n" +
        "    name: \"testOperation\",\n" +
        "    displayName: \"Test\",\n" +
        "}\n";
    CollectedMessages collectedMessages = assertCompileFailure(buildConnectorModule(operation));
    assertThat(collectedMessages.getErrors(), hasSize(1));
    // The message shortens the long type name with '...' in the middle. The expected text must
    // match that shortened form character for character, including the fully qualified
    // dw::Core::Object at its end.
    assertValidationMessage(collectedMessages.getErrors().get(0),
        "Missing required property: `executor` required by `Operation<Object, Ob..., dw::Core::Object>>`.",
        "MissingRequiredProperty",
        "\n 9| var testOperation : Operation<{}, {}, ResultFailure<{}, Error>, Connection> = {\n  |  ...\n12| }\n");
  }

  @Test
  void rejectsOperationWithNoExecutorWhenUsingImplicitType() {
    String operation = "@OperationElement()\n" +
        "var testOperation = {\n" +
        "    name: \"testOperation\",\n" +
        "    displayName: \"Test\",\n" +
        "}\n";
    CollectedMessages collectedMessages = assertCompileFailure(buildConnectorModule(operation));
    assertThat(collectedMessages.getErrors(), hasSize(1));
    assertValidationMessage(collectedMessages.getErrors().get(0),
        "Missing executor property in operation definition",
        "connector",
        "\n17|       testOperation: testOperation   }\n                         ^^^^^^^^^^^^^");
  }

  @Test
  void rejectsOperationWithInvalidExecutorTypeWhenUsingImplicitType() {
    String operation = "@OperationElement()\n" +
        "var testOperation = {\n" +
        "    name: \"testOperation\",\n" +
        "    displayName: \"Test\",\n" +
        "    executor: [],\n" +
        "}\n";
    CollectedMessages collectedMessages = assertCompileFailure(buildConnectorModule(operation));
    assertThat(collectedMessages.getErrors(), hasSize(1));
    assertValidationMessage(collectedMessages.getErrors().get(0),
        "Invalid type for property 'executor'. Expected: Function; Actual: Array<Nothing>",
        "connector",
        "\n12|     executor: [],\n                  ^^");
  }

  /**
   * The executor takes three parameters, while the Executor type in the expected messages
   * elsewhere is (InputType, ConnectionType) -> Result<...>. A three-parameter function is
   * therefore not accepted as an executor.
   */
  @Test
  void rejectsOperationWithInvalidExecutorParametersWhenUsingImplicitType() {
    String operation = "@OperationElement()\n" +
        "var testOperation = {\n" +
        "    name: \"testOperation\",\n" +
        "    displayName: \"Test\",\n" +
        "    executor: (parameter: Object, connection: Object, invalidParameter: Any): ResultSuccess<{}> | ResultFailure<{}, Error> -> success({})\n" +
        "}\n";
    CollectedMessages collectedMessages = assertCompileFailure(buildConnectorModule(operation));
    assertThat(collectedMessages.getErrors(), hasSize(1));
    // The message prints the full inferred function type. {} appears as Object, and the bare Error
    // in the source appears as Error<dw::Core::String, dw::Core::String>, so these spellings are
    // part of the expected text.
    assertValidationMessage(collectedMessages.getErrors().get(0),
        "Invalid type for property 'executor'. Expected an executor function but got " +
            "(parameter: Object, connection: Object, invalidParameter: Any) -> ResultSuccess<Object> | " +
            "ResultFailure<Object, Error<dw::Core::String, dw::Core::String>>",
        "connector",
        "\n12|     executor: (parameter: Object, connection: Object, invalidParameter: Any): ResultSuccess<{}> | ResultFailure<{}, Error> -> success({})\n" +
            "                  ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
  }

  @Test
  void rejectsOperationWithInvalidSuccessExecutorTypeWhenUsingImplicitType() {
    String operation = "@OperationElement()\n" +
        "var testOperation = {\n" +
        "    name: \"testOperation\",\n" +
        "    displayName: \"Test\",\n" +
        "    executor: (parameter: Object, connection) -> success( {})\n" +
        "}\n";
    CollectedMessages collectedMessages = assertCompileFailure(buildConnectorModule(operation));
    assertThat(collectedMessages.getErrors(), hasSize(1));
    assertValidationMessage(collectedMessages.getErrors().get(0),
        "Executor function return type must be of Result type",
        "connector",
        "\n12|     executor: (parameter: Object, connection) -> success( {})\n" +
            "                  ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
  }

  /**
   * A declared return type that mixes ResultSuccess<{}> with the plain objects {success: false}
   * and {} is not accepted as a Result type. Here the caret covers only the declared return type,
   * not the whole lambda.
   */
  @Test
  void rejectsOperationWithInvalidExecutorResultTypeWhenUsingImplicitType() {
    String operation = "@OperationElement()\n" +
        "var testOperation = {\n" +
        "    name: \"testOperation\",\n" +
        "    displayName: \"Test\",\n" +
        "    executor: (parameter: Object, connection: Object): ResultSuccess<{}> | {success: false} | {} -> success({})\n" +
        "}\n";
    CollectedMessages collectedMessages = assertCompileFailure(buildConnectorModule(operation));
    assertThat(collectedMessages.getErrors(), hasSize(1));
    assertValidationMessage(collectedMessages.getErrors().get(0),
        "Executor function return type must be of Result type",
        "connector",
        "\n12|     executor: (parameter: Object, connection: Object): ResultSuccess<{}> | {success: false} | {} -> success({})\n" +
            "                                                           ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
  }

  /**
   * With no Result member in the union at all, {success: false} | {} is rejected in the same way
   * even though it has a success field. A field named success alone does not pass the check.
   */
  @Test
  void rejectsOperationWithInvalidExecutorSuccessResultTypeWhenUsingImplicitType() {
    String operation = "@OperationElement()\n" +
        "var testOperation = {\n" +
        "    name: \"testOperation\",\n" +
        "    displayName: \"Test\",\n" +
        "    executor: (parameter: Object, connection: Object): {success: false} | {} -> success({})\n" +
        "}\n";
    CollectedMessages collectedMessages = assertCompileFailure(buildConnectorModule(operation));
    assertThat(collectedMessages.getErrors(), hasSize(1));
    assertValidationMessage(collectedMessages.getErrors().get(0),
        "Executor function return type must be of Result type",
        "connector",
        "\n12|     executor: (parameter: Object, connection: Object): {success: false} | {} -> success({})\n" +
            "                                                           ^^^^^^^^^^^^^^^^^^^^^");
  }

  @Test
  void rejectsConnectorWithInvalidOperationPropertyType() {
    String operation = "@OperationElement()\n" +
        "var testOperation = []\n";
    String script = buildConnectorModule(operation);
    CollectedMessages collectedMessages = assertCompileFailure(script);
    assertThat(collectedMessages.getErrors(), hasSize(1));
    assertValidationMessage(collectedMessages.getErrors().get(0),
        "Invalid type for operation 'testOperation'. Expected: Operation Actual: Array<Nothing>",
        "connector",
        "\n14|       testOperation: testOperation   }\n                         ^^^^^^^^^^^^^");
  }

  /**
   * A named type used as the whole operation input must resolve and pass the flow type rules. The
   * executor's parameters are untyped here, yet the compile must succeed.
   */
  @Test
  void acceptsOperationInputWithReferenceType() {
    String operation = "type OperationInputType = {myProperty: String}\n" +
        "\n" +
        "@OperationElement()\n" +
        "var testOperation : Operation<OperationInputType, {}, ResultFailure<{}, Error>, Connection> = {\n" +
        "    name: \"testOperation\",\n" +
        "    displayName: \"Test\",\n" +
        "    executor: (parameter, connection) -> success( {})\n" +
        "}\n";
    assertCompileSuccessful(buildConnectorModule(operation));
  }

  /**
   * A named type one level down, as the type of an input property, is accepted in the same way as
   * a named top-level input.
   */
  @Test
  void acceptsOperationInputWithReferenceTypeProperty() {
    String operation = "type MyInputType = {myProperty: String}\n" +
        "\n" +
        "@OperationElement()\n" +
        "var testOperation : Operation<{property: MyInputType}, {}, ResultFailure<{}, Error>, Connection> = {\n" +
        "    name: \"testOperation\",\n" +
        "    displayName: \"Test\",\n" +
        "    executor: (parameter, connection) -> success( {})\n" +
        "}\n";
    assertCompileSuccessful(buildConnectorModule(operation));
  }

  @Test
  void rejectsInputObjectPropertyWithRecursiveObjectType() {
    String operation = "type MyInputType = {myProperty: MyInputType}\n" +
        "\n" +
        "@OperationElement()\n" +
        "var testOperation : Operation<{property: MyInputType}, {}, ResultFailure<{}, Error>, Connection> = {\n" +
        "    name: \"testOperation\",\n" +
        "    displayName: \"Test\",\n" +
        "    executor: (parameter, connection) -> success( {})\n" +
        "}\n";
    CollectedMessages collectedMessages = assertCompileFailure(buildConnectorModule(operation));
    assertThat(collectedMessages.getErrors(), hasSize(1));
    assertValidationMessage(collectedMessages.getErrors().get(0),
        "Recursive reference to type MyInputType at input.property.myProperty",
        "InvalidFlowType",
        "\n8| type MyInputType = {myProperty: MyInputType}"
            +
            "\n                                   ^^^^^^^^^^^");

  }

  @Test
  void rejectsInputObjectPropertyWithRecursiveArrayType() {
    String operation = "type MyObject = {\n" +
        "    value: MyArray\n" +
        "}\n" +
        "type MyArray = Array<MyObject>\n" +
        "\n" +
        "@OperationElement()\n" +
        "var testOperation : Operation<{property: MyArray}, {}, ResultFailure<{}, Error>, Connection> = {\n" +
        "    name: \"testOperation\",\n" +
        "    displayName: \"Test\",\n" +
        "    executor: (parameter, connection) -> success( {})\n" +
        "}\n";
    CollectedMessages collectedMessages = assertCompileFailure(buildConnectorModule(operation));
    assertThat(collectedMessages.getErrors(), hasSize(1));
    assertValidationMessage(collectedMessages.getErrors().get(0),
        "Recursive reference to type MyObject at input.property[].value",
        "InvalidFlowType",
        "\n11| type MyArray = Array<MyObject>"
            +
            "\n                         ^^^^^^^^");
  }

  /**
   * Each parameter gives an input type text, a list of reasons and a way to build the expected
   * message. Only the first reason is checked, and exactly one error is required.
   */
  @MethodSource("getUnsupportedInputTypes")
  @ParameterizedTest
  void rejectsUnsupportedInputTypes(UnsupportedTypeTestParam param) {
    String operation = "@OperationElement()\n" +
        "var testOperation : Operation<" + param.type
        + ", {}, ResultFailure<{}, Error>, Connection> = {\n" +
        "    name: \"testOperation\",\n" +
        "    displayName: \"Test\",\n" +
        "    executor: (parameter, connection) -> success( {})\n" +
        "}\n";
    CollectedMessages collectedMessages = assertCompileFailure(buildConnectorModule(operation));
    assertThat(collectedMessages.getErrors(), hasSize(1));
    assertValidationMessage(collectedMessages.getErrors().get(0),
        param.getExpectedMessage(param.reasons.get(0)),
        "InvalidFlowType", "\n81| type Executor<InputType <: Object, ResultType, ResultErrorType <: ResultFailure, ConnectionType <: Connection> = (InputType, ConnectionType) -> Result<ResultType, ResultErrorType>"
            +
            "\n                                                                                                                      ^^^^^^^^^");
  }

  /**
   * Each type text from getValidObjectTypes is spliced in as the input type argument, and the
   * resulting operation must compile with no errors.
   */
  @ParameterizedTest
  @MethodSource("getValidObjectTypes")
  void acceptsInputObjectPropertyWithValidType(String type) {
    String operation = "@OperationElement()\n" +
        "var testOperation : Operation<" + type
        + ", {}, ResultFailure<{}, Error>, Connection> = {\n" +
        "    name: \"testOperation\",\n" +
        "    displayName: \"Test\",\n" +
        "    executor: (parameter, connection) -> success( {})\n" +
        "}\n";
    assertCompileSuccessful(buildConnectorModule(operation));
  }

  @MethodSource("getInvalidObjectTypes")
  @ParameterizedTest
  void rejectsInputObjectPropertyWithInvalidType(UnsupportedTypeTestParam param) {
    List<ValidationMessageWithToString> errors =
        ValidationMessageWithToString.errorsFrom(doCompileFailureTest(param.type));
    assertThat(errors, hasSize(param.reasons.size()));
    List<Matcher<ValidationMessage>> matchers =
        param.reasons.stream().map(
            reason -> validationMessageMatcher(
                equalToCompressingWhiteSpace(
                    param.getExpectedMessage(
                        reason)),
                "InvalidFlowType",
                containsString(
                    String.format(
                        "9| var testOperation : Operation<%s, {}, ResultFailure<{}, Error>, Connection> = {",
                        param.type))))
            .toList();
    // With one reason, the single error is matched directly. Otherwise every matcher must match a
    // distinct error, in any order, and the count must agree as well.
    if (matchers.size() == 1) {
      assertThat(errors.get(0), matchers.get(0));
    } else {
      assertThat(errors, containsInAnyOrder(matchers));
    }
  }

  /**
   * Only the first error is checked, so further errors for the same type do not fail the test. A
   * key written as _ is a generic property name, which the flow rules reject. 'at input' means the
   * offending property sits directly on the input object.
   */
  @Test
  void rejectsObjectPropertyWithDynamicName() {
    CollectedMessages collectedMessages = doCompileFailureTest("{ _ : String}");
    assertThat(collectedMessages.getErrors(), not(empty()));
    assertValidationMessage(collectedMessages.getErrors().get(0),
        "Generic Object property name definition is not supported: '_: String' at input",
        "InvalidFlowType",
        "\n9| var testOperation : Operation<{ _ : String}, {}, ResultFailure<{}, Error>, Connection> = {\n" +
            "                                   ^^^^^^^^^^");
  }

  private CollectedMessages doCompileFailureTest(String typeModel) {
    return assertCompileFailure(
        buildConnectorModule(
            format("""
                @OperationElement()
                var testOperation : Operation<%s, {}, ResultFailure<{}, Error>, Connection> = {
                    name: "testOperation",
                    displayName: "Test",
                    executor: (parameter, connection) -> success({})
                }
                """, typeModel)));
  }

  /**
   * Mirrors rejectsUnsupportedInputTypes for the output type argument. param.outputValue is also
   * passed to success, so the executor returns a value written for the tested type. The extra
   * dw::core::Periods import becomes the first snippet line and moves the operation down by one.
   */
  @MethodSource("getUnsupportedOutputTypes")
  @ParameterizedTest
  void rejectsUnsupportedOutputTypes(UnsupportedTypeTestParam param) {
    String operation = "import * from dw::core::Periods\n" +
        "@OperationElement()\n" +
        "var testOperation : Operation<{}, " + param.type
        + ", ResultFailure<{}, Error>, Connection> = {\n" +
        "    name: \"testOperation\",\n" +
        "    displayName: \"Test\",\n" +
        "    executor: (parameter, connection) -> success( " + param.outputValue + ")\n" +
        "}\n";
    CollectedMessages collectedMessages = assertCompileFailure(buildConnectorModule(operation));
    assertThat(collectedMessages.getErrors(), hasSize(1));
    assertValidationMessage(collectedMessages.getErrors().get(0),
        param.getExpectedMessage(param.reasons.get(0)),
        "InvalidFlowType", "\n259|    value: ResultType"
            +
            "\n               ^^^^^^^^^^");
  }

  /**
   * Same setup as rejectsUnsupportedOutputTypes but without the Periods import. The message must
   * match exactly, while anything() accepts any location, so the position of these errors is not
   * pinned.
   */
  @MethodSource("getUnsupportedComplexOutputTypes")
  @ParameterizedTest
  void rejectsUnsupportedComplexOutputTypes(UnsupportedTypeTestParam param) {
    String operation = "@OperationElement()\n" +
        "var testOperation : Operation<{}, " + param.type
        + ", ResultFailure<{}, Error>, Connection> = {\n" +
        "    name: \"testOperation\",\n" +
        "    displayName: \"Test\",\n" +
        "    executor: (parameter, connection) -> success( " + param.outputValue + ")\n" +
        "}\n";
    CollectedMessages collectedMessages = assertCompileFailure(buildConnectorModule(operation));
    assertThat(collectedMessages.getErrors(), hasSize(1));
    assertValidationMessage(collectedMessages.getErrors().get(0),
        equalTo(param.getExpectedMessage(param.reasons.get(0))),
        "InvalidFlowType", anything());
  }

  @Test
  void collapsesErrorMessages() {
    String operation = "type InputType = {\n" +
        "    assigneeType: Array<{\n" +
        "        projectKey: {\n" +
        "            fields: {\n" +
        "                description: String,\n" +
        "                key: String,\n" +
        "                name: {\n" +
        "                   fields: {\n" +
        "                      description: String,\n" +
        "                      key: String,\n" +
        "                      name: Any,\n" +
        "                   },\n" +
        "                },\n" +
        "            },\n" +
        "        },\n" +
        "    }>,\n" +
        "}\n" +
        "@OperationElement()\n" +
        "var testOperation : Operation<InputType, {}, ResultFailure<{}, Error>, Connection> = {\n" +
        "    name: \"testOperation\",\n" +
        "    displayName: \"Test\",\n" +
        "    executor: (parameter, connection) -> success({})\n" +
        "}\n";
    CollectedMessages collectedMessages =
        assertCompileFailure(buildConnectorModule(operation));
    assertThat(collectedMessages.getErrors(), hasSize(1));
    // The path joins field names with dots and marks the array element with [], giving
    // input.assigneeType[].projectKey.fields.name.fields.name. A change to this path format would
    // break the expected text.
    assertValidationMessage(collectedMessages.getErrors().get(0),
        "Unsupported type at input.assigneeType[].projectKey.fields.name.fields.name: Any",
        "InvalidFlowType",
        "\n18|                       name: Any,"
            +
            "\n                                ^^^");
  }

  /**
   * Each parameter pair gives an output type and a literal that the executor returns through
   * success, so the value must fit the declared type for the compile to pass.
   */
  @ParameterizedTest
  @MethodSource("getValidOutputTypes")
  void acceptsValidOutputTypes(String type, String value) {
    String operation = "@OperationElement()\n" +
        "var testOperation : Operation<{}, " + type
        + ", ResultFailure<{}, Error>, Connection> = {\n" +
        "    name: \"testOperation\",\n" +
        "    displayName: \"Test\",\n" +
        "    executor: (parameter, connection) -> success(" + value + ")\n" +
        "}\n";
    assertCompileSuccessful(buildConnectorModule(operation));
  }

  /**
   * A named output type, with the executor returning an object that has its myProperty field,
   * compiles with no errors.
   */
  @Test
  void acceptsOutputWithReferenceType() {
    String operation = "type OperationOutputType = {myProperty: String}\n" +
        "\n" +
        "@OperationElement()\n" +
        "var testOperation : Operation<{}, OperationOutputType, ResultFailure<{}, Error>, Connection> = {\n" +
        "    name: \"testOperation\",\n" +
        "    displayName: \"Test\",\n" +
        "    executor: (parameter, connection) -> success( {myProperty: \"foo\"})\n" +
        "}\n";
    assertCompileSuccessful(buildConnectorModule(operation));
  }

  @Test
  void acceptsConnectorWithValidMetaDataPropertyInputRefTest() {
    assertCompileSuccessful("%dw 2.7\n" +
        "import * from com::mulesoft::connectivity::Model\n" +
        "import * from com::mulesoft::connectivity::Metadata\n" +
        "import * from com::mulesoft::connectivity::flow::Metadata\n" +
        "import * from com::mulesoft::connectivity::decorator::Annotations\n" +
        "import * from com::mulesoft::connectivity::decorator::ValueProvider\n" +
        "import * from com::mulesoft::connectivity::transport::Http\n" +
        "import * from com::mulesoft::connectivity::metadata::Builder\n" +
        "type AccountDynamic = {\n" +
        "  accountId : Object\n" +
        "}\n" +
        "type OrderDynamic = {\n" +
        "  orderId : String,\n" +
        "  products : Array<Product>\n" +
        "}\n" +
        "type Product = {\n" +
        "  productId : String\n" +
        "}\n" +
        "var extendNestedFields : TypeValueDefinition =\n" +
        "    createExtendedObjectTypeValueDefinition(\"Order\", OrderDynamic)\n" +
        "      withField createField(\"products\",\n" +
        "          createArrayTypeValueDefinition(\n" +
        "                      createExtendedObjectTypeValueDefinition(\"Product\", Product) withField  createField(\"description\", createStringTypeValueDefinition()))\n" +
        "      )\n" +
        "var orderType : TypeValueDefinition =\n" +
        "    createObjectTypeValueDefinition(\"Order\")\n" +
        "      withField\n" +
        "        createField(\"orderId\",createStringTypeValueDefinition(), true)\n" +
        "      withField\n" +
        "        createField(\"description\",createStringTypeValueDefinition(), false)\n" +
        "var accountType : TypeValueDefinition =\n" +
        "    createExtendedObjectTypeValueDefinition(\"Account\", AccountDynamic)\n" +
        "        withField createField(\"description\", createStringTypeValueDefinition())\n" +
        "var metadataProvider: MetadataProviderExecutor<{objectType: String}, {errorMessage: String}, HttpConnection> = (params, conn) ->\n"
        +
        "    if (params.objectType == \"Order\")\n" +
        "      success(orderType)\n" +
        "    else if (params.objectType == \"Account\")\n" +
        "      success(accountType)\n" +
        "    else if (params.objectType == \"OrderExtended\")\n" +
        "      success(extendNestedFields)\n" +
        "    else\n" +
        "      failure({errorMessage: \"error\"})\n" +
        "type Ticket = {\n" +
        " id: Number,\n" +
        " title: String,\n" +
        " objectType: String,\n" +
        " extraFields: @MetadataProvider(value = { name: \"metadataProvider\", arguments: {\"objectType\": \"/objectType\" } }) Object\n"
        +
        "}\n" +
        "var createRecordOperation: Operation< Ticket, {}, ResultFailure<{}, Error>, HttpConnection> = { \n" +
        "name: \"createRecordOperation\", displayName: \"Create Record\"," +
        "executor: (parameter, connection) -> success({}) \n} \n" +
        "@FlowConnectorElement()\n" +
        "var connector = {\n" +
        "    name: \"DataWeaveExtension\",\n" +
        "    displayName: \"Data Weave Extension\",\n" +
        "operations: {\n" +
        "              createRecordOperation: createRecordOperation\n" +
        "           },\n" +
        "    metadataProviders: {\n" +
        "      metadataProvider: metadataProvider\n" +
        "    }\n" +
        "}\n");
  }

  /**
   * Differs from the accepted case in two ways: the provider is registered as metadataProvider1
   * while the annotation still names metadataProvider, and objectType is optional. No error count
   * is asserted; only the first error, the failed lookup, is checked.
   */
  @Test
  void rejectsConnectorWithInvalidMetaDataPropertyInputRefTest() {
    CollectedMessages collectedMessages = assertCompileFailure("%dw 2.7\n" +
        "import * from com::mulesoft::connectivity::Model\n" +
        "import * from com::mulesoft::connectivity::Metadata\n" +
        "import * from com::mulesoft::connectivity::flow::Metadata\n" +
        "import * from com::mulesoft::connectivity::decorator::Annotations\n" +
        "import * from com::mulesoft::connectivity::decorator::ValueProvider\n" +
        "import * from com::mulesoft::connectivity::transport::Http\n" +
        "import * from com::mulesoft::connectivity::metadata::Builder\n" +
        "type AccountDynamic = {\n" +
        "  accountId : Object\n" +
        "}\n" +
        "type OrderDynamic = {\n" +
        "  orderId : String,\n" +
        "  products : Array<Product>\n" +
        "}\n" +
        "type Product = {\n" +
        "  productId : String\n" +
        "}\n" +
        "var extendNestedFields : TypeValueDefinition =\n" +
        "    createExtendedObjectTypeValueDefinition(\"Order\", OrderDynamic)\n" +
        "      withField createField(\"products\",\n" +
        "          createArrayTypeValueDefinition(\n" +
        "                      createExtendedObjectTypeValueDefinition(\"Product\", Product) withField  createField(\"description\", createStringTypeValueDefinition()))\n"
        +
        "      )\n" +
        "var orderType : TypeValueDefinition =\n" +
        "    createObjectTypeValueDefinition(\"Order\")\n" +
        "      withField\n" +
        "        createField(\"orderId\",createStringTypeValueDefinition(), true)\n" +
        "      withField\n" +
        "        createField(\"description\",createStringTypeValueDefinition(), false)\n" +
        "var accountType : TypeValueDefinition =\n" +
        "    createExtendedObjectTypeValueDefinition(\"Account\", AccountDynamic)\n" +
        "        withField createField(\"description\", createStringTypeValueDefinition())\n" +
        "var metadataProvider1: MetadataProviderExecutor<{objectType: String}, {errorMessage: String}, HttpConnection> = (params, conn) ->\n"
        +
        "    if (params.objectType == \"Order\")\n" +
        "      success(orderType)\n" +
        "    else if (params.objectType == \"Account\")\n" +
        "      success(accountType)\n" +
        "    else if (params.objectType == \"OrderExtended\")\n" +
        "      success(extendNestedFields)\n" +
        "    else\n" +
        "      failure({errorMessage: \"error\"})\n" +
        "type Ticket = {\n" +
        " id: Number,\n" +
        " title: String,\n" +
        " objectType?: String,\n" +
        " extraFields: @MetadataProvider(value = { name: \"metadataProvider\", arguments: {\"objectType\": \"/objectType\" } }) Object\n"
        +
        "}\n" +
        "var createRecordOperation: Operation< Ticket, {}, ResultFailure<{}, Error>, HttpConnection> = {\n" +
        "name: \"createRecordOperation\", displayName: \"Create Record\"," +
        "executor: (parameter, connection) -> success({})\n} \n" +
        "@FlowConnectorElement()\n" +
        "var connector = {\n" +
        "    name: \"DataWeaveExtension\",\n" +
        "    displayName: \"Data Weave Extension\",\n" +
        "operations: {\n" +
        "              createRecordOperation: createRecordOperation\n" +
        "           },\n" +
        "    metadataProviders: {\n" +
        "      metadataProvider1: metadataProvider1\n" +
        "    }\n" +
        "}\n");
    assertValidationMessage(collectedMessages.getErrors().get(0),
        "Cannot find metadata provider 'metadataProvider'.",
        "connector",
        "\n47|  extraFields: @MetadataProvider(value = { name: \"metadataProvider\", arguments: {\"objectType\": \"/objectType\" } }) Object"
            +
            "\n                  ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
  }

  /**
   * The annotation sits on the operation's input type argument itself rather than on a field of a
   * named type. The lookup still fails because only metadataProvider1 is registered.
   */
  @Test
  void rejectsConnectorWithInvalidMetaDataPropertyInputTest() {
    CollectedMessages collectedMessages = assertCompileFailure("%dw 2.7\n" +
        "import * from com::mulesoft::connectivity::Model\n" +
        "import * from com::mulesoft::connectivity::Metadata\n" +
        "import * from com::mulesoft::connectivity::flow::Metadata\n" +
        "import * from com::mulesoft::connectivity::decorator::Annotations\n" +
        "import * from com::mulesoft::connectivity::decorator::ValueProvider\n" +
        "import * from com::mulesoft::connectivity::transport::Http\n" +
        "import * from com::mulesoft::connectivity::metadata::Builder\n" +
        "type AccountDynamic = {\n" +
        "  accountId : Object\n" +
        "}\n" +
        "type OrderDynamic = {\n" +
        "  orderId : String,\n" +
        "  products : Array<Product>\n" +
        "}\n" +
        "type Product = {\n" +
        "  productId : String\n" +
        "}\n" +
        "var extendNestedFields : TypeValueDefinition =\n" +
        "    createExtendedObjectTypeValueDefinition(\"Order\", OrderDynamic)\n" +
        "      withField createField(\"products\",\n" +
        "          createArrayTypeValueDefinition(\n" +
        "                      createExtendedObjectTypeValueDefinition(\"Product\", Product) withField  createField(\"description\", createStringTypeValueDefinition()))\n"
        +
        "      )\n" +
        "var orderType : TypeValueDefinition =\n" +
        "    createObjectTypeValueDefinition(\"Order\")\n" +
        "      withField\n" +
        "        createField(\"orderId\",createStringTypeValueDefinition(), true)\n" +
        "      withField\n" +
        "        createField(\"description\",createStringTypeValueDefinition(), false)\n" +
        "var accountType : TypeValueDefinition =\n" +
        "    createExtendedObjectTypeValueDefinition(\"Account\", AccountDynamic)\n" +
        "        withField createField(\"description\", createStringTypeValueDefinition())\n" +
        "var metadataProvider1: MetadataProviderExecutor<{objectType: String}, {errorMessage: String}, HttpConnection> = (params, conn) ->\n"
        +
        "    if (params.objectType == \"Order\")\n" +
        "      success(orderType)\n" +
        "    else if (params.objectType == \"Account\")\n" +
        "      success(accountType)\n" +
        "    else if (params.objectType == \"OrderExtended\")\n" +
        "      success(extendNestedFields)\n" +
        "    else\n" +
        "      failure({errorMessage: \"error\"})\n" +
        "var createRecordOperation: Operation<@MetadataProvider(value = { name: \"metadataProvider\", arguments: {\"objectType\": \"/objectType\" } }) {objectType?: String}, {}, ResultFailure<{}, Error>, HttpConnection> = { \n"
        +
        "name: \"createRecordOperation\", displayName: \"Create Record\"," +
        "executor: (parameter, connection) -> success({})\n}\n" +
        "@FlowConnectorElement()\n" +
        "var connector = {\n" +
        "    name: \"DataWeaveExtension\",\n" +
        "    displayName: \"Data Weave Extension\",\n" +
        "operations: {\n" +
        "              createRecordOperation: createRecordOperation\n" +
        "           },\n" +
        "    metadataProviders: {\n" +
        "      metadataProvider1: metadataProvider1\n" +
        "    }\n" +
        "}\n");
    assertValidationMessage(collectedMessages.getErrors().get(0),
        "Cannot find metadata provider 'metadataProvider'.",
        "connector",
        "\n81| type Executor<InputType <: Object, ResultType, ResultErrorType <: ResultFailure, ConnectionType <: Connection> = (InputType, ConnectionType) -> Result<ResultType, ResultErrorType>"
            +
            "\n                                                                                                                      ^^^^^^^^^");
  }

  /**
   * The connector declares no metadataProviders property at all, only operations. The annotated
   * input still yields the same missing-provider error at the same imported location.
   */
  @Test
  void rejectsConnectorWithNoMetaDataPropertyTest() {
    CollectedMessages collectedMessages = assertCompileFailure("%dw 2.7\n" +
        "import * from com::mulesoft::connectivity::Model\n" +
        "import * from com::mulesoft::connectivity::Metadata\n" +
        "import * from com::mulesoft::connectivity::flow::Metadata\n" +
        "import * from com::mulesoft::connectivity::decorator::Annotations\n" +
        "import * from com::mulesoft::connectivity::decorator::ValueProvider\n" +
        "import * from com::mulesoft::connectivity::transport::Http\n" +
        "import * from com::mulesoft::connectivity::metadata::Builder\n" +
        "type AccountDynamic = {\n" +
        "  accountId : Object\n" +
        "}\n" +
        "type OrderDynamic = {\n" +
        "  orderId : String,\n" +
        "  products : Array<Product>\n" +
        "}\n" +
        "type Product = {\n" +
        "  productId : String\n" +
        "}\n" +
        "var extendNestedFields : TypeValueDefinition =\n" +
        "    createExtendedObjectTypeValueDefinition(\"Order\", OrderDynamic)\n" +
        "      withField createField(\"products\",\n" +
        "          createArrayTypeValueDefinition(\n" +
        "                      createExtendedObjectTypeValueDefinition(\"Product\", Product) withField  createField(\"description\", createStringTypeValueDefinition()))\n"
        +
        "      )\n" +
        "var orderType : TypeValueDefinition =\n" +
        "    createObjectTypeValueDefinition(\"Order\")\n" +
        "      withField\n" +
        "        createField(\"orderId\",createStringTypeValueDefinition(), true)\n" +
        "      withField\n" +
        "        createField(\"description\",createStringTypeValueDefinition(), false)\n" +
        "var accountType : TypeValueDefinition =\n" +
        "    createExtendedObjectTypeValueDefinition(\"Account\", AccountDynamic)\n" +
        "        withField createField(\"description\", createStringTypeValueDefinition())\n" +
        "var metadataProvider1: MetadataProviderExecutor<{objectType: String}, {errorMessage: String}, HttpConnection> = (params, conn) ->\n"
        +
        "    if (params.objectType == \"Order\")\n" +
        "      success(orderType)\n" +
        "    else if (params.objectType == \"Account\")\n" +
        "      success(accountType)\n" +
        "    else if (params.objectType == \"OrderExtended\")\n" +
        "      success(extendNestedFields)\n" +
        "    else\n" +
        "      failure({errorMessage: \"error\"})\n" +
        "var createRecordOperation: Operation<@MetadataProvider(value = { name: \"metadataProvider\", arguments: {\"objectType\": \"/objectType\" } }) {objectType?: String}, {}, ResultFailure<{}, Error>, HttpConnection> = { \n"
        +
        "name: \"createRecordOperation\", displayName: \"Create Record\"," +
        "executor: (parameter, connection) -> success({}) \n} \n" +
        "@FlowConnectorElement()\n" +
        "var connector = {\n" +
        "    name: \"DataWeaveExtension\",\n" +
        "    displayName: \"Data Weave Extension\",\n" +
        "operations: {\n" +
        "              createRecordOperation: createRecordOperation\n" +
        "           }\n" +
        "}\n");
    assertValidationMessage(collectedMessages.getErrors().get(0),
        "Cannot find metadata provider 'metadataProvider'.",
        "connector",
        "\n81| type Executor<InputType <: Object, ResultType, ResultErrorType <: ResultFailure, ConnectionType <: Connection> = (InputType, ConnectionType) -> Result<ResultType, ResultErrorType>"
            +
            "\n                                                                                                                      ^^^^^^^^^");
  }

  /**
   * Accepted counterpart of the input-annotation tests: the provider key matches the name in the
   * annotation, and the annotated input is the named type Input, whose objectType field is
   * required.
   */
  @Test
  void acceptsConnectorWithValidMetaDataPropertyInputTest() {
    assertCompileSuccessful("%dw 2.7\n" +
        "import * from com::mulesoft::connectivity::Model\n" +
        "import * from com::mulesoft::connectivity::Metadata\n" +
        "import * from com::mulesoft::connectivity::flow::Metadata\n" +
        "import * from com::mulesoft::connectivity::decorator::Annotations\n" +
        "import * from com::mulesoft::connectivity::decorator::ValueProvider\n" +
        "import * from com::mulesoft::connectivity::transport::Http\n" +
        "import * from com::mulesoft::connectivity::metadata::Builder\n" +
        "type AccountDynamic = {\n" +
        "  accountId : Object\n" +
        "}\n" +
        "type OrderDynamic = {\n" +
        "  orderId : String,\n" +
        "  products : Array<Product>\n" +
        "}\n" +
        "type Product = {\n" +
        "  productId : String\n" +
        "}\n" +
        "type Input = {\n" +
        "  objectType : String\n" +
        "}\n" +
        "var extendNestedFields : TypeValueDefinition =\n" +
        "    createExtendedObjectTypeValueDefinition(\"Order\", OrderDynamic)\n" +
        "      withField createField(\"products\",\n" +
        "          createArrayTypeValueDefinition(\n" +
        "                      createExtendedObjectTypeValueDefinition(\"Product\", Product) withField  createField(\"description\", createStringTypeValueDefinition()))\n"
        +
        "      )\n" +
        "var orderType : TypeValueDefinition =\n" +
        "    createObjectTypeValueDefinition(\"Order\")\n" +
        "      withField\n" +
        "        createField(\"orderId\",createStringTypeValueDefinition(), true)\n" +
        "      withField\n" +
        "        createField(\"description\",createStringTypeValueDefinition(), false)\n" +
        "var accountType : TypeValueDefinition =\n" +
        "    createExtendedObjectTypeValueDefinition(\"Account\", AccountDynamic)\n" +
        "        withField createField(\"description\", createStringTypeValueDefinition())\n" +
        "var metadataProvider: MetadataProviderExecutor<{objectType: String}, {errorMessage: String}, HttpConnection> = (params, conn) ->\n"
        +
        "    if (params.objectType == \"Order\")\n" +
        "      success(orderType)\n" +
        "    else if (params.objectType == \"Account\")\n" +
        "      success(accountType)\n" +
        "    else if (params.objectType == \"OrderExtended\")\n" +
        "      success(extendNestedFields)\n" +
        "    else\n" +
        "      failure({errorMessage: \"error\"})\n" +
        "var createRecordOperation: Operation< @MetadataProvider(value = { name: \"metadataProvider\", arguments: {\"objectType\": \"/objectType\" } }) Input, {}, ResultFailure<{}, Error>, HttpConnection> = { \n"
        +
        "name: \"createRecordOperation\", displayName: \"Create Record\"," +
        "executor: (parameter, connection) -> success({}) \n} \n" +
        "@FlowConnectorElement()\n" +
        "var connector = {\n" +
        "    name: \"DataWeaveExtension\",\n" +
        "    displayName: \"Data Weave Extension\",\n" +
        "operations: {\n" +
        "              createRecordOperation: createRecordOperation\n" +
        "           },\n" +
        "    metadataProviders: {\n" +
        "      metadataProvider: metadataProvider\n" +
        "    }\n" +
        "}\n");
  }

  /**
   * The annotation is on the output type argument, and the provider is registered under a
   * different name, so the lookup fails.
   */
  @Test
  void rejectsConnectorWithInvalidMetaDataPropertyOutputTest() {
    CollectedMessages collectedMessages = assertCompileFailure("%dw 2.7\n" +
        "import * from com::mulesoft::connectivity::Model\n" +
        "import * from com::mulesoft::connectivity::Metadata\n" +
        "import * from com::mulesoft::connectivity::flow::Metadata\n" +
        "import * from com::mulesoft::connectivity::decorator::Annotations\n" +
        "import * from com::mulesoft::connectivity::decorator::ValueProvider\n" +
        "import * from com::mulesoft::connectivity::transport::Http\n" +
        "import * from com::mulesoft::connectivity::metadata::Builder\n" +
        "type AccountDynamic = {\n" +
        "  accountId : Object\n" +
        "}\n" +
        "type OrderDynamic = {\n" +
        "  orderId : String,\n" +
        "  products : Array<Product>\n" +
        "}\n" +
        "type Product = {\n" +
        "  productId : String\n" +
        "}\n" +
        "var extendNestedFields : TypeValueDefinition =\n" +
        "    createExtendedObjectTypeValueDefinition(\"Order\", OrderDynamic)\n" +
        "      withField createField(\"products\",\n" +
        "          createArrayTypeValueDefinition(\n" +
        "                      createExtendedObjectTypeValueDefinition(\"Product\", Product) withField  createField(\"description\", createStringTypeValueDefinition()))\n"
        +
        "      )\n" +
        "var orderType : TypeValueDefinition =\n" +
        "    createObjectTypeValueDefinition(\"Order\")\n" +
        "      withField\n" +
        "        createField(\"orderId\",createStringTypeValueDefinition(), true)\n" +
        "      withField\n" +
        "        createField(\"description\",createStringTypeValueDefinition(), false)\n" +
        "var accountType : TypeValueDefinition =\n" +
        "    createExtendedObjectTypeValueDefinition(\"Account\", AccountDynamic)\n" +
        "        withField createField(\"description\", createStringTypeValueDefinition())\n" +
        "var metadataProvider1: MetadataProviderExecutor<{objectType: String}, {errorMessage: String}, HttpConnection> = (params, conn) ->\n"
        +
        "    if (params.objectType == \"Order\")\n" +
        "      success(orderType)\n" +
        "    else if (params.objectType == \"Account\")\n" +
        "      success(accountType)\n" +
        "    else if (params.objectType == \"OrderExtended\")\n" +
        "      success(extendNestedFields)\n" +
        "    else\n" +
        "      failure({errorMessage: \"error\"})\n" +
        "var createRecordOperation: Operation<{objectType?: String}, @MetadataProvider(value = { name: \"metadataProvider\", arguments: {\"objectType\": \"/objectType\" } }) Object, ResultFailure<{}, Error>, HttpConnection> = { \n"
        +
        "name: \"createRecordOperation\", displayName: \"Create Record\"," +
        "executor: (parameter, connection) -> success({}) \n} \n" +
        "@FlowConnectorElement()\n" +
        "var connector = {\n" +
        "    name: \"DataWeaveExtension\",\n" +
        "    displayName: \"Data Weave Extension\",\n" +
        "operations: {\n" +
        "              createRecordOperation: createRecordOperation\n" +
        "           },\n" +
        "    metadataProviders: {\n" +
        "      metadataProvider1: metadataProvider1\n" +
        "    }\n" +
        "}\n");
    assertValidationMessage(collectedMessages.getErrors().get(0),
        "Cannot find metadata provider 'metadataProvider'.",
        "connector",
        "\n259|    value: ResultType"
            +
            "\n               ^^^^^^^^^^");
  }

  /**
   * Accepted counterpart of the output test above: the only difference that matters is that the
   * provider is registered as metadataProvider, the name the annotation uses.
   */
  @Test
  void acceptsConnectorWithValidMetaDataPropertyOutputTest() {
    assertCompileSuccessful("%dw 2.7\n" +
        "import * from com::mulesoft::connectivity::Model\n" +
        "import * from com::mulesoft::connectivity::Metadata\n" +
        "import * from com::mulesoft::connectivity::flow::Metadata\n" +
        "import * from com::mulesoft::connectivity::decorator::Annotations\n" +
        "import * from com::mulesoft::connectivity::decorator::ValueProvider\n" +
        "import * from com::mulesoft::connectivity::transport::Http\n" +
        "import * from com::mulesoft::connectivity::metadata::Builder\n" +
        "type AccountDynamic = {\n" +
        "  accountId : Object\n" +
        "}\n" +
        "type OrderDynamic = {\n" +
        "  orderId : String,\n" +
        "  products : Array<Product>\n" +
        "}\n" +
        "type Product = {\n" +
        "  productId : String\n" +
        "}\n" +
        "var extendNestedFields : TypeValueDefinition =\n" +
        "    createExtendedObjectTypeValueDefinition(\"Order\", OrderDynamic)\n" +
        "      withField createField(\"products\",\n" +
        "          createArrayTypeValueDefinition(\n" +
        "                      createExtendedObjectTypeValueDefinition(\"Product\", Product) withField  createField(\"description\", createStringTypeValueDefinition()))\n"
        +
        "      )\n" +
        "var orderType : TypeValueDefinition =\n" +
        "    createObjectTypeValueDefinition(\"Order\")\n" +
        "      withField\n" +
        "        createField(\"orderId\",createStringTypeValueDefinition(), true)\n" +
        "      withField\n" +
        "        createField(\"description\",createStringTypeValueDefinition(), false)\n" +
        "var accountType : TypeValueDefinition =\n" +
        "    createExtendedObjectTypeValueDefinition(\"Account\", AccountDynamic)\n" +
        "        withField createField(\"description\", createStringTypeValueDefinition())\n" +
        "var metadataProvider: MetadataProviderExecutor<{objectType: String}, {errorMessage: String}, HttpConnection> = (params, conn) ->\n"
        +
        "    if (params.objectType == \"Order\")\n" +
        "      success(orderType)\n" +
        "    else if (params.objectType == \"Account\")\n" +
        "      success(accountType)\n" +
        "    else if (params.objectType == \"OrderExtended\")\n" +
        "      success(extendNestedFields)\n" +
        "    else\n" +
        "      failure({errorMessage: \"error\"})\n" +
        "var createRecordOperation: Operation<{objectType?: String}, @MetadataProvider(value = { name: \"metadataProvider\", arguments: {\"objectType\": \"/objectType\" } }) Object, ResultFailure<{}, Error>, HttpConnection> = {\n"
        +
        "name: \"createRecordOperation\", displayName: \"Create Record\"," +
        "executor: (parameter, connection) -> success({})\n}\n" +
        "@FlowConnectorElement()\n" +
        "var connector = {\n" +
        "    name: \"DataWeaveExtension\",\n" +
        "    displayName: \"Data Weave Extension\",\n" +
        "operations: {\n" +
        "              createRecordOperation: createRecordOperation\n" +
        "           },\n" +
        "    metadataProviders: {\n" +
        "      metadataProvider: metadataProvider\n" +
        "    }\n" +
        "}\n");
  }

  /**
   * The annotated field is inside a named output type, Ticket, with all of its fields optional.
   * The provider is registered under another name.
   */
  @Test
  void rejectsConnectorWithInvalidMetaDataPropertyOutputRefTest() {
    CollectedMessages collectedMessages = assertCompileFailure("%dw 2.7\n" +
        "import * from com::mulesoft::connectivity::Model\n" +
        "import * from com::mulesoft::connectivity::Metadata\n" +
        "import * from com::mulesoft::connectivity::flow::Metadata\n" +
        "import * from com::mulesoft::connectivity::decorator::Annotations\n" +
        "import * from com::mulesoft::connectivity::decorator::ValueProvider\n" +
        "import * from com::mulesoft::connectivity::transport::Http\n" +
        "import * from com::mulesoft::connectivity::metadata::Builder\n" +
        "type AccountDynamic = {\n" +
        "  accountId : Object\n" +
        "}\n" +
        "type OrderDynamic = {\n" +
        "  orderId : String,\n" +
        "  products : Array<Product>\n" +
        "}\n" +
        "type Product = {\n" +
        "  productId : String\n" +
        "}\n" +
        "var extendNestedFields : TypeValueDefinition =\n" +
        "    createExtendedObjectTypeValueDefinition(\"Order\", OrderDynamic)\n" +
        "      withField createField(\"products\",\n" +
        "          createArrayTypeValueDefinition(\n" +
        "                      createExtendedObjectTypeValueDefinition(\"Product\", Product) withField  createField(\"description\", createStringTypeValueDefinition()))\n"
        +
        "      )\n" +
        "var orderType : TypeValueDefinition =\n" +
        "    createObjectTypeValueDefinition(\"Order\")\n" +
        "      withField\n" +
        "        createField(\"orderId\",createStringTypeValueDefinition(), true)\n" +
        "      withField\n" +
        "        createField(\"description\",createStringTypeValueDefinition(), false)\n" +
        "var accountType : TypeValueDefinition =\n" +
        "    createExtendedObjectTypeValueDefinition(\"Account\", AccountDynamic)\n" +
        "        withField createField(\"description\", createStringTypeValueDefinition())\n" +
        "var metadataProvider1: MetadataProviderExecutor<{objectType: String}, {errorMessage: String}, HttpConnection> = (params, conn) ->\n"
        +
        "    if (params.objectType == \"Order\")\n" +
        "      success(orderType)\n" +
        "    else if (params.objectType == \"Account\")\n" +
        "      success(accountType)\n" +
        "    else if (params.objectType == \"OrderExtended\")\n" +
        "      success(extendNestedFields)\n" +
        "    else\n" +
        "      failure({errorMessage: \"error\"})\n" +
        "type Ticket = {\n" +
        " id?: Number,\n" +
        " title?: String,\n" +
        " extraFields?: @MetadataProvider(value = { name: \"metadataProvider\", arguments: {\"objectType\": \"/objectType\" } }) Object\n"
        +
        "}\n" +
        "var createRecordOperation: Operation<{objectType?: String}, Ticket, ResultFailure<{}, Error>, HttpConnection> = { \n"
        +
        "name: \"createRecordOperation\", displayName: \"Create Record\"," +
        "executor: (parameter, connection) -> success({ }) \n} \n" +
        "@FlowConnectorElement()\n" +
        "var connector = {\n" +
        "    name: \"DataWeaveExtension\",\n" +
        "    displayName: \"Data Weave Extension\",\n" +
        "operations: {\n" +
        "              createRecordOperation: createRecordOperation\n" +
        "           },\n" +
        "    metadataProviders: {\n" +
        "      metadataProvider1: metadataProvider1\n" +
        "    }\n" +
        "}\n");
    assertValidationMessage(collectedMessages.getErrors().get(0),
        "Cannot find metadata provider 'metadataProvider'.",
        "connector",
        "\n46|  extraFields?: @MetadataProvider(value = { name: \"metadataProvider\", arguments: {\"objectType\": \"/objectType\" } }) Object"
            +
            "\n                   ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
  }

  @Test
  void acceptsConnectorWithValidMetaDataPropertyOutputRefTest() {
    assertCompileSuccessful("%dw 2.7\n" +
        "import * from com::mulesoft::connectivity::Model\n" +
        "import * from com::mulesoft::connectivity::Metadata\n" +
        "import * from com::mulesoft::connectivity::flow::Metadata\n" +
        "import * from com::mulesoft::connectivity::decorator::Annotations\n" +
        "import * from com::mulesoft::connectivity::decorator::ValueProvider\n" +
        "import * from com::mulesoft::connectivity::transport::Http\n" +
        "import * from com::mulesoft::connectivity::metadata::Builder\n" +
        "type AccountDynamic = {\n" +
        "  accountId : Object\n" +
        "}\n" +
        "type OrderDynamic = {\n" +
        "  orderId : String,\n" +
        "  products : Array<Product>\n" +
        "}\n" +
        "type Product = {\n" +
        "  productId : String\n" +
        "}\n" +
        "var extendNestedFields : TypeValueDefinition =\n" +
        "    createExtendedObjectTypeValueDefinition(\"Order\", OrderDynamic)\n" +
        "      withField createField(\"products\",\n" +
        "          createArrayTypeValueDefinition(\n" +
        "                      createExtendedObjectTypeValueDefinition(\"Product\", Product) withField  createField(\"description\", createStringTypeValueDefinition()))\n"
        +
        "      )\n" +
        "var orderType : TypeValueDefinition =\n" +
        "    createObjectTypeValueDefinition(\"Order\")\n" +
        "      withField\n" +
        "        createField(\"orderId\",createStringTypeValueDefinition(), true)\n" +
        "      withField\n" +
        "        createField(\"description\",createStringTypeValueDefinition(), false)\n" +
        "var accountType : TypeValueDefinition =\n" +
        "    createExtendedObjectTypeValueDefinition(\"Account\", AccountDynamic)\n" +
        "        withField createField(\"description\", createStringTypeValueDefinition())\n" +
        "var metadataProvider: MetadataProviderExecutor<{objectType: String}, {errorMessage: String}, HttpConnection> = (params, conn) ->\n"
        +
        "    if (params.objectType == \"Order\")\n" +
        "      success(orderType)\n" +
        "    else if (params.objectType == \"Account\")\n" +
        "      success(accountType)\n" +
        "    else if (params.objectType == \"OrderExtended\")\n" +
        "      success(extendNestedFields)\n" +
        "    else\n" +
        "      failure({errorMessage: \"error\"})\n" +
        "type Ticket = {\n" +
        " id?: Number,\n" +
        " title?: String,\n" +
        " extraFields?: @Description(value = \"The email address of the customer\") @MetadataProvider(value = { name: \"metadataProvider\", arguments: {\"objectType\": \"/objectType\" } }) Object\n"
        +
        "}\n" +
        "type Input = {\n" +
        " objectType: String\n" +
        "}\n" +
        "var createRecordOperation: Operation< Input, Ticket,  ResultFailure<{}, Error>, HttpConnection> = { \n" +
        "name: \"createRecordOperation\", displayName: \"Create Record\"," +
        "executor: (parameter, connection) -> success({}) \n} \n" +
        "@FlowConnectorElement()\n" +
        "var connector = {\n" +
        "    name: \"DataWeaveExtension\",\n" +
        "    displayName: \"Data Weave Extension\",\n" +
        "operations: {\n" +
        "              createRecordOperation: createRecordOperation\n" +
        "           },\n" +
        "    metadataProviders: {\n" +
        "      metadataProvider: metadataProvider\n" +
        "    }\n" +
        "}\n" +
        "");
  }

  /**
   * A paginated operation compiles successfully, but its validation is skipped with a warning that
   * names the intersection type. At least three warnings must exist, since greaterThan(2) is
   * strict, and which warnings come before the skip warning is not checked.
   */
  @Test
  void skipsPaginatedOperation() {
    String operation =
        "import * from com::mulesoft::connectivity::decorator::Operation\n" +
        "\n" +
            "@OperationElement()\n" +
            "var baseOperation : Operation<{}, {}, {}, Connection> = {\n" +
            "    name: \"testOperation\",\n" +
            "    displayName: \"Test\",\n" +
            "    executor: (parameter, connection) -> success( { })\n" +
            "}\n" +
            "@OperationElement()\n" +
            "var testOperation = baseOperation paginated((param, page)  -> do {\n" +
            "         var items: Array<String> = []\n" +
            "         ---\n" +
            "         {\n" +
            "           items: items,\n" +
            "           nextPage: {\n" +
            "                  args: {}\n" +
            "                 }\n" +
            "         }\n" +
            "      }\n" +
            ")\n";
    CollectedMessages collectedMessages =
        assertCompileSuccessful(buildConnectorModule(operation));
    assertThat(collectedMessages.getWarnings().size(), greaterThan(2));
    assertValidationMessage(collectedMessages.getWarnings().get((collectedMessages.getWarnings()
        .size() - 1)),
        "Skipping validation of operation 'testOperation' because is defined with an intersection type",
        "connector",
        "\n515| ): PaginatedOperation<OpParam, OpParam, Page<ItemType, OpParam>, OpResultErrorType, OpConnectionType> = do {"
            +
            "\n        ^^^^^^^^^^^^^^^^^^");
  }

  @Test
  void skipsCustomizedPaginatedOperation() {
    String operation =
        "import * from com::mulesoft::connectivity::decorator::Operation\n\n" +
            "var baseOperation: Operation<{}, {}, ResultFailure<{}, Error>, Connection> = {\n" +
            "    name: \"testOperation\",\n" +
            "    displayName: \"Test\",\n" +
            "    executor: (parameter, connection) -> success({})\n" +
            "}\n" +
            "var paginatedBaseOperation = baseOperation paginated (param, pageValue) -> {\n"
            + "                        items: [],\n" +
            "                        nextPage: {\n" +
            "                            args: param\n" +
            "                        }\n" +
            "                    }\n" +
            "\n" +
            "var testOperation = paginatedBaseOperation mapInputPaginatedOperation (parameter: Object) -> {}\n";
    CollectedMessages collectedMessages =
        assertCompileSuccessful(buildConnectorModule(operation));
    assertThat(collectedMessages.getWarnings().size(), greaterThan(2));
    assertValidationMessage(collectedMessages.getWarnings().get((collectedMessages.getWarnings()
        .size() - 1)),
        "Skipping validation of operation 'testOperation' because is defined with an intersection type",
        "connector",
        "\n59|     : PaginatedOperation<NewOpParam, NextOpParam, Page<ItemType, NextOpParam>, OpResultErrorType, OpConnectionType> ="
            +
            "\n          ^^^^^^^^^^^^^^^^^^");
  }

  /**
   * An HTTP operation is paginated with pageNumberPaginated and then given an input transformer
   * through withTransformer. Unlike the two skip tests above, the compile must fail with exactly
   * one error, which means this combination is validated rather than skipped.
   */
  @Test
  void validateTypeParameterIsNotPresent() {
    // The mapping sends the flat input field id to uri.id and always fills query, headers and
    // cookie with empty objects. flow_O_contacts__id__companies_get_request is the flat input type
    // the transformer maps from.
    String operation =
        "import * from com::mulesoft::connectivity::transport::Http\n" +
        "import * from com::mulesoft::connectivity::decorator::Operation\n" +
        "import * from com::mulesoft::connectivity::decorator::PaginationStrategies\n" +
        "import serializeCookies, serializeHeaders, serializeUriParams, withSerializationConfig from com::mulesoft::connectivity::transport::Serialization\n"
        +
        "import alwaysMapsTo, fromMapping, mapsTo, withTransformer from com::mulesoft::connectivity::codegen::Transformation\n"
        +
        "\n" +
            "type T_company = {\n" +
            "  \"type\"?: \"company\",\n" +
            "  id?: String\n" +
            "}\n" +
            "\n" +
            "type T_pages_link = {\n" +
            "  \"type\"?: \"pages\",\n" +
            "  page?: Number,\n" +
            "  next?: String | Null,\n" +
            "  per_page?: Number,\n" +
            "  total_pages?: Number\n" +
            "}\n" +
            "\n" +
            "type T_contact_attached_companies = {\n" +
            "  \"type\"?: \"list\",\n" +
            "  companies?: Array<T_company>,\n" +
            "  total_count?: Number,\n" +
            "  pages?: T_pages_link\n" +
            "}\n" +
            "\n" +
            "type O_contacts__id__companies_get_Type = {\n" +
            "  \"200\": HttpResponse<T_contact_attached_companies>,\n" +
            "  \"401\": HttpResponse<{}>,\n" +
            "  \"404\": HttpResponse<{}>,\n" +
            "  errorResponse: ResultFailure<O_contacts__id__companies_get_Type.\"404\", Error<\"status-404\", \"CLIENT_ERROR\">> | ResultFailure<O_contacts__id__companies_get_Type.\"401\", Error<\"status-401\", \"CLIENT_ERROR\">> | ResultFailure<HttpResponse<Any>, Error<\"status-unexpected\", String>>,\n"
        +
            "  request: HttpRequestType<{uri : {id : String}}>,\n" +
            "  response: O_contacts__id__companies_get_Type.\"200\"\n" +
            "}\n" +
            "\n" +
            "var O_contacts__id__companies_get = {\n" +
            "  name: \"listCompaniesForAContact\",\n" +
            "  displayName: \"listCompaniesForAContact\",\n" +
            "  executor: (parameter: O_contacts__id__companies_get_Type.request, connection: HttpConnection): Result<O_contacts__id__companies_get_Type.response, O_contacts__id__companies_get_Type.errorResponse> -> do {\n"
        +
        "      var uri = serializeUriParams(parameter.uri, {})\n" +
        "      var query = parameter.query default {} withSerializationConfig {}\n" +
        "      var headers = serializeHeaders(parameter.headers default {}, {})\n" +
        "      var cookie = serializeCookies(parameter.cookie default {}, {})\n" +
        "      var response = connection({\n" +
        "        method: \"GET\",\n" +
        "        path: \"/contacts/$(uri.id)/companies\",\n" +
        "        queryParams: query,\n" +
        "        headers: headers,\n" +
        "        cookie: cookie,\n" +
        "        (body: parameter.body) if (parameter.body?)\n" +
        "      })\n" +
        "      ---\n" +
        "      response match {\n" +
        "        case response200 if response200.status == 200 -> success(response200 as O_contacts__id__companies_get_Type.\"200\")\n"
        +
        "        case response401 if response401.status == 401 -> failure(response401 as O_contacts__id__companies_get_Type.\"401\", {\n"
        +
        "          kind: \"status-401\",\n" +
        "          categories: [\"CLIENT_ERROR\"]\n" +
        "        }, \"Unauthorized\")\n" +
        "        case response404 if response404.status == 404 -> failure(response404 as O_contacts__id__companies_get_Type.\"404\", {\n"
        +
        "          kind: \"status-404\",\n" +
        "          categories: [\"CLIENT_ERROR\"]\n" +
        "        }, \"Contact not found\")\n" +
        "        else responsedefault-> failure(responsedefault, {\n" +
        "          kind: \"status-unexpected\",\n" +
        "          categories: []\n" +
        "        }, \"Unexpected status code\")\n" +
        "      }\n" +
        "    }\n" +
        "}\n" +
        "\n" +
        "type flow_O_contacts__id__companies_get_request = {\n" +
        "  id: O_contacts__id__companies_get_Type.request.uri.id\n" +
        "}\n" +
        "\n" +
        "var flow_O_contacts__id__companies_get_mapping = [\n" +
        "  \"id\" mapsTo \"uri.id\",\n" +
        "  {} alwaysMapsTo \"query\",\n" +
        "  {} alwaysMapsTo \"headers\",\n" +
        "  {} alwaysMapsTo \"cookie\"\n" +
        "]\n" +
        "\n" +
        "var O_contacts__id__companies_get_paginated = pageNumberPaginated(\n" +
        "    O_contacts__id__companies_get mapInputOperation (param) -> param,\n" +
        "    (page) -> page.body.data default [],\n" +
        "    (param) -> param.query.page default 1,\n" +
        "    (param, pageNumber) -> (param update { case query at .query! -> query update { case page at .page! -> pageNumber } })\n"
        +
        ")\n" +
        "\n" +
        "@OperationElement()\n" +
        "var testOperation = O_contacts__id__companies_get_paginated withTransformer {\n" +
        "  in: fromMapping<flow_O_contacts__id__companies_get_request, O_contacts__id__companies_get_Type.request>(flow_O_contacts__id__companies_get_mapping)\n"
        +
        "}\n";
    CollectedMessages collectedMessages = assertCompileFailure(buildConnectorModule(operation));
    assertThat(collectedMessages.getErrors(), hasSize(1));
    assertValidationMessage(collectedMessages.getErrors().get(0),
        "Unsupported type at output.items[]: ItemType",
        "InvalidFlowType",
        "\n119|     items: Array<ItemType>," +
            "\n                      ^^^^^^^^");
  }

  @Test
  void acceptsInputUnionWithDiscriminatorAndFieldSelector() {
    String operation = "type OperationInputType = {myProperty: @Discriminator(value = {key: \"kind\"}) @FieldSelector() ( {kind: \"val1\", property1: String} | {kind: \"val2\", property2: String})}\n"
        +
        "\n" +
        "@OperationElement()\n" +
        "var testOperation : Operation<OperationInputType, {}, ResultFailure<{}, Error>, Connection> = {\n" +
        "    name: \"testOperation\",\n" +
        "    displayName: \"Test\",\n" +
        "    executor: (parameter, connection) -> success( {myProperty: \"foo\"})\n" +
        "}\n";
    assertCompileSuccessful(buildConnectorModule(operation));
  }

  @Test
  void acceptsInputUnionWithDiscriminatorAndResultSetFilter() {
    String operation = "type MyUnion = {kind: \"val1\", property1: String} | {kind: \"val2\", property2: String}\n"
        +
        "type OperationInputType = {myProperty: @Discriminator(value = {key: \"kind\"}) @ResultSetFilter() MyUnion}\n"
        +
        "\n" +
        "@OperationElement()\n" +
        "var testOperation : Operation<OperationInputType, {}, ResultFailure<{}, Error>, Connection> = {\n" +
        "    name: \"testOperation\",\n" +
        "    displayName: \"Test\",\n" +
        "    executor: (parameter, connection) -> success( {myProperty: \"foo\"})\n" +
        "}\n";
    assertCompileSuccessful(buildConnectorModule(operation));
  }

  @Test
  void acceptsInputUnionWithDiscriminatorAndFieldOrder() {
    String operation = "type MyUnion =\n" +
        " QueryFieldNoOrder | QueryFieldOrder\n" +
        "type OperationInputType = {orderBy?: @FieldOrder() @Discriminator(value = {key: \"kind\", defaultSelection: \"NOT_SORTED\"}) @MinSize(value= 1) @MaxSize(value= 2) MyUnion}\n"
        +
        "\n" +
        "@OperationElement()\n" +
        "var testOperation : Operation<OperationInputType, {}, ResultFailure<{}, Error>, Connection> = {\n" +
        "    name: \"testOperation\",\n" +
        "    displayName: \"Test\",\n" +
        "    executor: (parameter, connection) -> success( {myProperty: \"foo\"})\n" +
        "}\n";
    assertCompileSuccessful(buildConnectorModule(operation));
  }

  /**
   * One invalid field-order union yields two errors: the kinds must include both NOT_SORTED and
   * SORTED, and the no-order option must come first. The messages print each member across several
   * lines with two-space indentation, and that layout is part of the expected text.
   */
  @Test
  void rejectsFieldOrderWithoutInvalidOrder() {
    String operation = "type OperationInputType = {orderBy?: @FieldOrder() @Discriminator(value = {key: \"kind\", defaultSelection: \"NOT_SORTED\"}) @MinSize(value= 1) @MaxSize(value= 2) ({kind: \"INVALID_VALUE\", property1: String} | {kind: \"SORTED\", property2: String})}\n"
        +
        "\n" +
        "@OperationElement()\n" +
        "var testOperation : Operation<OperationInputType, {}, ResultFailure<{}, Error>, Connection> = {\n" +
        "    name: \"testOperation\",\n" +
        "    displayName: \"Test\",\n" +
        "    executor: (parameter, connection) -> success( {myProperty: \"foo\"})\n" +
        "}\n";
    CollectedMessages collectedMessages = assertCompileFailure(buildConnectorModule(operation));
    assertThat(collectedMessages.getErrors(), hasSize(2));
    assertValidationMessage(collectedMessages.getErrors().get(0),
        "Field Order must have 'NOT_SORTED' and 'SORTED' kinds, at input: {\n  kind: \"INVALID_VALUE\", \n  property1: String\n} | {\n  kind: \"SORTED\", \n  property2: String\n}",
        "InvalidFlowType",
        "\n8| type OperationInputType = {orderBy?: @FieldOrder() @Discriminator(value = {key: \"kind\", defaultSelection: \"NOT_SORTED\"}) @MinSize(value= 1) @MaxSize(value= 2) ({kind: \"INVALID_VALUE\", property1: String} | {kind: \"SORTED\", property2: String})}"
            +
            "\n                                        ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
    assertValidationMessage(collectedMessages.getErrors().get(1),
        "QueryFieldNoOrder must be the first option of orderBy field, at input: {\n  kind: \"INVALID_VALUE\", \n  property1: String\n} | {\n  kind: \"SORTED\", \n  property2: String\n}",
        "InvalidFlowType",
        "\n8| type OperationInputType = {orderBy?: @FieldOrder() @Discriminator(value = {key: \"kind\", defaultSelection: \"NOT_SORTED\"}) @MinSize(value= 1) @MaxSize(value= 2) ({kind: \"INVALID_VALUE\", property1: String} | {kind: \"SORTED\", property2: String})}"
            +
            "\n                                        ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
  }

  @Test
  void rejectsInputUnionWithDiscriminatorAndWithoutFieldSelectorNorResultSetFilterNorFieldOrder() {
    String operation =
        "        type OperationInputType = {myProperty: @Discriminator(value = {key: \"kind\"}) ( {kind: \"val1\", property1: String} | {kind: \"val2\", property2: String})}\n"
            +
            "\n" +
            "@OperationElement()\n" +
            "var testOperation : Operation<OperationInputType, {}, ResultFailure<{}, Error>, Connection> = {\n" +
            "    name: \"testOperation\",\n" +
            "    displayName: \"Test\",\n" +
            "    executor: (parameter, connection) -> success( {myProperty: \"foo\"})\n" +
            "}\n";
    CollectedMessages collectedMessages = assertCompileFailure(buildConnectorModule(operation));
    assertThat(collectedMessages.getErrors(), hasSize(1));
    assertValidationMessage(collectedMessages.getErrors().get(0),
        "Unsupported type at input.myProperty: {\n  kind: \"val1\", \n  property1: String\n} | {\n  kind: \"val2\", \n  property2: String\n}",
        "InvalidFlowType",
        "\n8|         type OperationInputType = {myProperty: @Discriminator(value = {key: \"kind\"}) ( {kind: \"val1\", property1: String} | {kind: \"val2\", property2: String})}"
            +
            "\n                                                  ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
  }

  @Test
  void rejectsInputUnionWithoutDiscriminator() {
    String operation = "type OperationInputType = {myProperty: @FieldSelector() ( {kind: \"val1\", property1: String} | {kind: \"val2\", property2: String})}\n"
        +
        "\n" +
        "@OperationElement()\n" +
        "var testOperation : Operation<OperationInputType, {}, ResultFailure<{}, Error>, Connection> = {\n" +
        "    name: \"testOperation\",\n" +
        "    displayName: \"Test\",\n" +
        "    executor: (parameter, connection) -> success( {myProperty: \"foo\"})\n" +
        "}\n";
    CollectedMessages collectedMessages = assertCompileFailure(buildConnectorModule(operation));
    assertThat(collectedMessages.getErrors(), hasSize(1));
    assertValidationMessage(collectedMessages.getErrors().get(0),
        "Union types should have a Discriminator annotation at input.myProperty: {\n  kind: \"val1\", \n  property1: String\n} | {\n  kind: \"val2\", \n  property2: String\n}",
        "InvalidFlowType",
        "\n8| type OperationInputType = {myProperty: @FieldSelector() ( {kind: \"val1\", property1: String} | {kind: \"val2\", property2: String})}"
            +
            "\n                                          ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
  }

  /**
   * Every member must declare the discriminator key. The second member lacks kind, so the 19
   * carets mark only '{property2: String}', not the whole union.
   */
  @Test
  void rejectsInputUnionWithDiscriminatorTypeWithoutField() {
    String operation = "type OperationInputType = {myProperty: @Discriminator(value = {key: \"kind\"}) @FieldSelector() ( {kind: \"val1\", property1: String} | {property2: String})}\n"
        +
        "\n" +
        "@OperationElement()\n" +
        "var testOperation : Operation<OperationInputType, {}, ResultFailure<{}, Error>, Connection> = {\n" +
        "    name: \"testOperation\",\n" +
        "    displayName: \"Test\",\n" +
        "    executor: (parameter, connection) -> success( {myProperty: \"foo\"})\n" +
        "}\n";
    CollectedMessages collectedMessages = assertCompileFailure(buildConnectorModule(operation));
    assertThat(collectedMessages.getErrors(), hasSize(1));
    assertValidationMessage(collectedMessages.getErrors().get(0),
        "Union member { property2: String } doesn't contain the field 'kind' which was declared with a Discriminator annotation at input.myProperty: {\n  kind: \"val1\", \n  property1: String\n} | { property2: String }",
        "InvalidFlowType",
        "\n8| type OperationInputType = {myProperty: @Discriminator(value = {key: \"kind\"}) @FieldSelector() ( {kind: \"val1\", property1: String} | {property2: String})}"
            +
            "\n                                                                                                                                       ^^^^^^^^^^^^^^^^^^^");
  }

  @Test
  void rejectsInputUnionWithDiscriminatorDuplicatedValues() {
    String operation = "type OperationInputType = {myProperty: @Discriminator(value = {key: \"kind\"}) @FieldSelector() ( {kind: \"val1\", property1: String} | {kind: \"val1\", property2: String})}\n"
        +
        "\n" +
        "@OperationElement()\n" +
        "var testOperation : Operation<OperationInputType, {}, ResultFailure<{}, Error>, Connection> = {\n" +
        "    name: \"testOperation\",\n" +
        "    displayName: \"Test\",\n" +
        "    executor: (parameter, connection) -> success( {myProperty: \"foo\"})\n" +
        "}\n";
    CollectedMessages collectedMessages = assertCompileFailure(buildConnectorModule(operation));
    assertThat(collectedMessages.getErrors(), hasSize(1));
    assertValidationMessage(collectedMessages.getErrors().get(0),
        "Discriminator has duplicate value: 'val1'",
        "InvalidFlowType",
        "\n8| type OperationInputType = {myProperty: @Discriminator(value = {key: \"kind\"}) @FieldSelector() ( {kind: \"val1\", property1: String} | {kind: \"val1\", property2: String})}"
            +
            "\n                                          ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
  }

  /**
   * A union made only of Null members is unsupported. Only the message text is checked, through
   * getMessage().getMessage(), not the kind or the location.
   */
  @SuppressWarnings("AssertBetweenInconvertibleTypes")
  @Test
  void rejectsInputUnionOfNulls() {
    String operation = "type MyInput = Null | Null | Null\n" +
        "@OperationElement()\n" +
        "var testOperation : Operation<{property: MyInput}, {}, ResultFailure<{}, Error>, Connection> = {\n" +
        "    name: \"testOperation\",\n" +
        "    displayName: \"Test\",\n" +
        "    executor: (parameter, connection) -> success( {})\n" +
        "}\n";
    CollectedMessages collectedMessages =
        assertCompileFailure(buildConnectorModule(operation));

    List<ValidationMessage> errors = collectedMessages.getErrors();
    assertThat(errors, hasSize(1));
    assertThat(errors.get(0).getMessage().getMessage(),
        is("Unsupported type at input.property: Null | Null | Null"));
  }

  /**
   * A self-nested array type must fail with exactly one error. Neither its message nor its
   * location is checked.
   */
  @Test
  void rejectsInputObjectPropertyWithRecursiveArray() {
    String operation = "type MyArray = Array<MyArray>\n" +
        "\n" +
        "@OperationElement()\n" +
        "var testOperation : Operation<{property: MyArray}, {}, ResultFailure<{}, Error>, Connection> = {\n" +
        "    name: \"testOperation\",\n" +
        "    displayName: \"Test\",\n" +
        "    executor: (parameter, connection) -> success( {})\n" +
        "}\n";
    CollectedMessages collectedMessages = assertCompileFailure(buildConnectorModule(operation));
    assertThat(collectedMessages.getErrors(), hasSize(1));
  }

  /**
   * An intersection that includes itself must also fail with exactly one error. Again, neither the
   * message nor the location is checked.
   */
  @Test
  void rejectsInputObjectPropertyWithRecursiveIntersection() {
    String operation = "type MyIntersection = {\n" +
        "    value: String\n" +
        "} & MyIntersection\n" +
        "@OperationElement()\n" +
        "var testOperation : Operation<{property: MyIntersection}, {}, ResultFailure<{}, Error>, Connection> = {\n" +
        "    name: \"testOperation\",\n" +
        "    displayName: \"Test\",\n" +
        "    executor: (parameter, connection) -> success( {})\n" +
        "}\n";
    CollectedMessages collectedMessages = assertCompileFailure(buildConnectorModule(operation));
    assertThat(collectedMessages.getErrors(), hasSize(1));
  }

  /**
   * The provider requires aRequiredParam, which the annotation does not pass. The annotation also
   * passes unExisting, which is not a provider parameter. Ticket is the output and the input is
   * the empty object {}.
   */
  @Test
  void rejectsConnectorWithInvalidDynamicMetadataReferenceTest() {
    CollectedMessages collectedMessages =
        assertCompileFailure("%dw 2.7\n" +
            "import * from com::mulesoft::connectivity::Model\n" +
            "import * from com::mulesoft::connectivity::Metadata\n" +
            "import * from com::mulesoft::connectivity::flow::Metadata\n" +
            "import * from com::mulesoft::connectivity::decorator::Annotations\n" +
            "import * from com::mulesoft::connectivity::decorator::ValueProvider\n" +
            "import * from com::mulesoft::connectivity::transport::Http\n" +
            "import * from com::mulesoft::connectivity::metadata::Builder\n" +
            "type AccountDynamic = {\n" +
            "  accountId : Object\n" +
            "}\n" +
            "var accountType : TypeValueDefinition =\n" +
            "    createExtendedObjectTypeValueDefinition(\"Account\", AccountDynamic)\n" +
            "        withField createField(\"description\", createStringTypeValueDefinition())\n" +
            "var metadataProvider: MetadataProviderExecutor<{objectType: String, aRequiredParam: String}, {errorMessage: String}, HttpConnection> = (params, conn) ->\n"
            +
            "    if (params.objectType == \"Account\")\n" +
            "      success(accountType)\n" +
            "    else\n" +
            "      failure({errorMessage: \"error\"})\n" +
            "type Ticket = {\n" +
            " id?: Number,\n" +
            " title?: String,\n" +
            " extraFields?: @MetadataProvider(value = { name: \"metadataProvider\", arguments: {\"objectType\": \"/objectType\", \"unExisting\" : \"/title\"} }) Object\n"
            +
            "}\n" +
            "var createRecordOperation: Operation<{}, Ticket, ResultFailure<{}, Error>, HttpConnection> = { \n" +
            "name: \"createRecordOperation\", displayName: \"Create Record\"," +
            "executor: (parameter, connection) -> success({ }) \n} \n" +
            "@FlowConnectorElement()\n" +
            "var connector = {\n" +
            "    name: \"DataWeaveExtension\",\n" +
            "    displayName: \"Data Weave Extension\",\n" +
            "operations: {\n" +
            "              createRecordOperation: createRecordOperation\n" +
            "           },\n" +
            "    metadataProviders: {\n" +
            "      metadataProvider: metadataProvider\n" +
            "    }\n" +
            "}\n");
    assertValidationMessage(collectedMessages.getErrors(),
        List.of(
            Triple.of("Invalid metadata provider reference at output.extraFields missing parameter 'aRequiredParam'",
                "InvalidFlowType",
                "\n23|  extraFields?: @MetadataProvider(value = { name: \"metadataProvider\", arguments: {\"objectType\": \"/objectType\", \"unExisting\" : \"/title\"} }) Object"
                    +
                    "\n                   ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^"),
            Triple.of(
                "Invalid metadata provider reference at output.extraFields parameter 'unExisting' does not match to any parameter defined in the metadata provider 'metadataProvider'",
                "InvalidFlowType",
                "\n23|  extraFields?: @MetadataProvider(value = { name: \"metadataProvider\", arguments: {\"objectType\": \"/objectType\", \"unExisting\" : \"/title\"} }) Object"
                    +
                    "\n                   ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^"),
            Triple.of(
                "Value passed into parameter selector 'objectType': Selector '/objectType' doesn't exist in the type: Object",
                "connector",
                "\n23|  extraFields?: @MetadataProvider(value = { name: \"metadataProvider\", arguments: {\"objectType\": \"/objectType\", \"unExisting\" : \"/title\"} }) Object"
                    +
                    "\n                   ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^"),
            Triple.of(
                "Value passed into parameter selector 'unExisting': Selector '/title' doesn't exist in the type: Object",
                "connector",
                "\n23|  extraFields?: @MetadataProvider(value = { name: \"metadataProvider\", arguments: {\"objectType\": \"/objectType\", \"unExisting\" : \"/title\"} }) Object"
                    +
                    "\n                   ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^")));
  }

}
