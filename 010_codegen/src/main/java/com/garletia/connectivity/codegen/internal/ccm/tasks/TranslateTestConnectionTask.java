/*
 * Builds the DataWeave AST for a test-connection element: an object whose validate field calls the
 * library's defineTestConnection with the operation wrapped by mapInputOperation, fed empty query,
 * headers and cookie inputs, and a function that turns the HTTP response into isValid, message and
 * error fields. The operation itself is produced by a separate TranslateOperationTask, which
 * doTranslate queues in the TaskContext and then references by its location. Translation needs
 * both endpoint and operation; otherwise it throws a CodegenFailureException, which handleFailure
 * passes to the CCM error handler. The element's location and its error handling both come from
 * the CcmTranslatorConfig held in the CodegenContext.
 */
package com.garletia.connectivity.codegen.internal.ccm.tasks;

import static com.garletia.connectivity.codegen.internal.Helpers.fieldNode;
import static com.garletia.connectivity.codegen.internal.Helpers.objectNode;
import static com.garletia.connectivity.codegen.internal.Helpers.paramNode;
import static com.garletia.connectivity.codegen.internal.Helpers.seq;
import static com.garletia.connectivity.codegen.internal.Helpers.string;

import amf.apicontract.client.platform.model.domain.EndPoint;
import amf.apicontract.client.platform.model.domain.Operation;

import com.garletia.connectivity.codegen.api.ccm.config.AmfOperation;
import com.garletia.connectivity.codegen.api.ccm.config.CcmTranslatorConfig;
import com.garletia.connectivity.codegen.api.config.TranslatorConfig;
import com.garletia.connectivity.codegen.internal.Helpers;
import com.garletia.connectivity.codegen.internal.LibraryLocations;
import com.garletia.connectivity.codegen.internal.ParameterKind;
import com.garletia.connectivity.codegen.internal.contexts.CodegenContext;
import com.garletia.connectivity.codegen.internal.contexts.TaskContext;
import com.garletia.connectivity.codegen.internal.errors.CodegenFailureException;
import com.garletia.connectivity.codegen.internal.tasks.CodegenTask;
import com.garletia.connectivity.linkweave.api.model.CodeSourceLocation;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.grammar.AsOpId$;
import org.mule.weave.v2.grammar.EqOpId$;
import org.mule.weave.v2.grammar.IsOpId$;
import org.mule.weave.v2.grammar.SchemaValueSelectorOpId$;
import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.conditional.IfNode;
import org.mule.weave.v2.parser.ast.functions.FunctionCallNode;
import org.mule.weave.v2.parser.ast.functions.FunctionCallParametersNode;
import org.mule.weave.v2.parser.ast.functions.FunctionNode;
import org.mule.weave.v2.parser.ast.functions.FunctionParameter;
import org.mule.weave.v2.parser.ast.functions.FunctionParameters;
import org.mule.weave.v2.parser.ast.logical.AndNode;
import org.mule.weave.v2.parser.ast.operators.BinaryOpNode;
import org.mule.weave.v2.parser.ast.selectors.ExistsSelectorNode;
import org.mule.weave.v2.parser.ast.structure.BooleanNode;
import org.mule.weave.v2.parser.ast.structure.NumberNode;
import org.mule.weave.v2.parser.ast.structure.ObjectNode;
import org.mule.weave.v2.parser.ast.variables.VariableReferenceNode;

import scala.Option;

/**
 * A task that translates the test connection element, based on an operation of an endpoint.
 */
public class TranslateTestConnectionTask implements CodegenTask<AstNode> {

  /**
   * Either may be null; doTranslate only builds output when both are set.
   */
  private final @Nullable EndPoint endpoint;
  private final @Nullable Operation operation;
  /**
   * Returned unchanged by getID, so the caller decides this task's ID.
   */
  private final String findEndpointTaskId;

  public TranslateTestConnectionTask(
      @Nullable EndPoint endpoint, @Nullable Operation operation, String findEndpointTaskId) {
    this.endpoint = endpoint;
    this.operation = operation;
    this.findEndpointTaskId = findEndpointTaskId;
  }

  @Override
  public Set<Class<? extends TranslatorConfig<?, ?, ?>>> getRequiredConfigurations() {
    // getLocation and handleFailure read this configuration from the context, so it must be
    // registered there.
    return Set.of(CcmTranslatorConfig.class);
  }

  @Override
  public AstNode doTranslate(CodegenContext context) {
    if (endpoint != null && operation != null) {
      TaskContext taskContext = context.getContext(TaskContext.class);
      // Each reference built below is made from this location to a library or operation location.
      CodeSourceLocation location = getLocation(context);
      // define the test implementation
      // validate: defineTestConnection(mapInputOperation(operation, (param) -> empty parameters),
      // (response) -> validation result)
      BinaryOpNode statusCodeCheck =
          BinaryOpNode.apply(
              EqOpId$.MODULE$,
              Helpers.select(Helpers.variableNode("response"), "value", "status"),
              NumberNode.apply("200", seq()),
              seq());
      // isValid, built above, compares response.value.status with 200; the message instead depends
      // on this check that response.success is true.
      BinaryOpNode successCheckTrue =
          BinaryOpNode.apply(
              IsOpId$.MODULE$,
              Helpers.select(Helpers.variableNode("response"), "success"),
              BooleanNode.apply("true", seq()),
              seq());
      // Guard passed as the third argument of the error field: true only when success is false and
      // response.error.value.body exists.
      AndNode successCheckFalse =
          AndNode.apply(
              BinaryOpNode.apply(
                  IsOpId$.MODULE$,
                  Helpers.select(Helpers.variableNode("response"), "success"),
                  BooleanNode.apply("false", seq()),
                  seq()),
              ExistsSelectorNode.apply(
                  Helpers.select(Helpers.variableNode("response"), "error", "value", "body")),
              seq());
      // Chooses between the two failure messages: with an error status of 401 the message is
      // "Connection test failed - Http status code: 401", and without a status it is just
      // "Connection test failed".
      ExistsSelectorNode statusCheckTrue =
          ExistsSelectorNode.apply(
              Helpers.select(Helpers.variableNode("response"), "error", "value", "status"));
      // The status is cast to String with as before ++ joins it to the prefix.
      FunctionCallNode connectionTestErrorMessage =
          Helpers.callInfix(
              VariableReferenceNode.apply("++"),
              Helpers.string("Connection test failed - Http status code: "),
              BinaryOpNode.apply(
                  AsOpId$.MODULE$,
                  Helpers.select(Helpers.variableNode("response"), "error", "value", "status"),
                  Helpers.STRING_TYPE,
                  seq()));
      // IfNode takes the value first, then the condition, then the else value, matching "value if
      // (condition) else other".
      IfNode connectionTestMessageNode =
          IfNode.apply(
              connectionTestErrorMessage, statusCheckTrue, string("Connection test failed"), seq());
      // Serializes the error body with write in application/dw format; used only when the body's
      // raw value is empty.
      FunctionCallNode connectionTestErrorDetailWrite =
          Helpers.call(
              VariableReferenceNode.apply("write"),
              Helpers.select(Helpers.variableNode("response"), "error", "value", "body"),
              Helpers.string("application/dw"));
      BinaryOpNode connectionTestErrorDetailNoRaw =
          BinaryOpNode.apply(
              AsOpId$.MODULE$, connectionTestErrorDetailWrite, Helpers.STRING_TYPE, seq());
      // Reads the body's raw schema value with the schema selector and casts it to String; used
      // when that value is not empty.
      BinaryOpNode connectionTestErrorDetailRaw =
          BinaryOpNode.apply(
              AsOpId$.MODULE$,
              BinaryOpNode.apply(
                  SchemaValueSelectorOpId$.MODULE$,
                  Helpers.select(Helpers.variableNode("response"), "error", "value", "body"),
                  Helpers.select(Helpers.variableNode("raw")),
                  seq()),
              Helpers.STRING_TYPE,
              seq());
      // Tests whether body.^raw is empty, which selects between the written body and the raw text.
      FunctionCallNode emptyRawCheck =
          FunctionCallNode.apply(
              VariableReferenceNode.apply("isEmpty"),
              FunctionCallParametersNode.apply(
                  seq(new AstNode[] {
                      BinaryOpNode.apply(
                          SchemaValueSelectorOpId$.MODULE$,
                          Helpers.select(Helpers.variableNode("response"), "error", "value", "body"),
                          Helpers.select(Helpers.variableNode("raw")),
                          seq())})),
              Option.empty(),
              seq());
      IfNode connectionTestErrorDetailNode =
          IfNode.apply(
              connectionTestErrorDetailNoRaw,
              emptyRawCheck,
              connectionTestErrorDetailRaw,
              seq());
      // A single empty object node is reused for all three input fields.
      ObjectNode emptyObject = Helpers.objectNode();
      // The operation is not generated here; this task emits only a reference to the location of
      // the operation task.
      TranslateOperationTask operationTask = new TranslateOperationTask(endpoint, operation);
      // With TaskContextImpl, a task whose unique ID was already queued or started is not queued
      // again, so repeated references share one operation.
      taskContext.addTask(operationTask);
      // The message is "Connection test succeeded" when success is true, else one of the failure
      // messages built above; the error field holds the body text.
      return objectNode(
          fieldNode(
              "validate",
              Helpers.call(
                  taskContext.reference(location, LibraryLocations.DEFINE_TEST_CONNECTION),
                  Helpers.call(
                      taskContext.reference(location, LibraryLocations.MAP_INPUT_OPERATION),
                      taskContext.reference(location, operationTask.getLocation(context)),
                      FunctionNode.apply(
                          FunctionParameters.apply(seq(new FunctionParameter[] {paramNode("param: {}")})),
                          objectNode(
                              Helpers.fieldNode(ParameterKind.QUERY.oasName, emptyObject),
                              Helpers.fieldNode("headers", emptyObject),
                              Helpers.fieldNode(ParameterKind.COOKIE.oasName, emptyObject)),
                          Option.empty(),
                          Option.empty())),
                  // maps the response to the validation result
                  FunctionNode.apply(
                      FunctionParameters.apply(seq(new FunctionParameter[] {paramNode("response")})),
                      objectNode(
                          Helpers.fieldNode("isValid", statusCodeCheck),
                          Helpers.fieldNode(
                              "message",
                              IfNode.apply(
                                  string("Connection test succeeded"),
                                  successCheckTrue,
                                  connectionTestMessageNode,
                                  seq())),
                          Helpers.fieldNode("error", connectionTestErrorDetailNode, successCheckFalse)),
                      Option.empty(),
                      Option.empty()))));
    } else {
      // Reached when endpoint or operation is null; handleFailure then lets the error handler
      // decide the outcome.
      throw new CodegenFailureException(
          getElementType(), "Could not find an operation for the TestConnection element");
    }
  }

  @Override
  public String getID() {
    return findEndpointTaskId;
  }

  @Override
  public String getElementType() {
    // Used as the element type of failures raised here and by TaskContextImpl when another task
    // requires this one.
    return "test-connection";
  }

  @Override
  public Optional<AstNode> handleFailure(
      CodegenContext context, CodegenFailureException failure) {
    // The result is whatever onTestConnectionError returns for this endpoint and operation, either
    // empty or a replacement node.
    return context
        .getConfiguration(CcmTranslatorConfig.class)
        .getErrorHandler()
        .onTestConnectionError(failure, new AmfOperation(endpoint, operation));
  }

  @Override
  public CodeSourceLocation getLocation(CodegenContext context) {
    // The customization handler picks where the element is placed; the test-connection annotation
    // is then added to that location.
    CodeSourceLocation location =
        context
            .getConfiguration(CcmTranslatorConfig.class)
            .getCustomizationHandler()
            .getLocationForTestConnection(new AmfOperation(endpoint, operation));
    return location.addAnnotation(LibraryLocations.TEST_CONNECTION_ELEMENT, Map.of(), false);
  }
}
