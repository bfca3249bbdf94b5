package com.garletia.connectivity.codegen.internal.ccm.tasks;

import amf.apicontract.client.platform.model.domain.Encoding;
import amf.apicontract.client.platform.model.domain.EndPoint;
import amf.apicontract.client.platform.model.domain.Operation;
import amf.apicontract.client.platform.model.domain.Parameter;
import amf.apicontract.client.platform.model.domain.Payload;
import amf.apicontract.client.platform.model.domain.Request;
import amf.apicontract.client.platform.model.domain.Response;
import amf.core.client.platform.model.BoolField;
import amf.core.client.platform.model.StrField;

import com.garletia.connectivity.codegen.api.ccm.config.AmfOperation;
import com.garletia.connectivity.codegen.api.ccm.config.CcmCustomizationHandler;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.mule.weave.v2.grammar.AsOpId$;
import org.mule.weave.v2.grammar.EqOpId$;
import org.mule.weave.v2.grammar.IsOpId$;
import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.ExpressionAstNode;
import org.mule.weave.v2.parser.ast.conditional.DefaultNode;
import org.mule.weave.v2.parser.ast.conditional.IfNode;
import org.mule.weave.v2.parser.ast.functions.DoBlockNode;
import org.mule.weave.v2.parser.ast.functions.FunctionCallNode;
import org.mule.weave.v2.parser.ast.functions.FunctionNode;
import org.mule.weave.v2.parser.ast.functions.FunctionParameter;
import org.mule.weave.v2.parser.ast.functions.FunctionParameters;
import org.mule.weave.v2.parser.ast.header.HeaderNode;
import org.mule.weave.v2.parser.ast.header.directives.DirectiveNode;
import org.mule.weave.v2.parser.ast.header.directives.ScopeNode;
import org.mule.weave.v2.parser.ast.header.directives.VarDirective;
import org.mule.weave.v2.parser.ast.logical.AndNode;
import org.mule.weave.v2.parser.ast.operators.BinaryOpNode;
import org.mule.weave.v2.parser.ast.selectors.ExistsSelectorNode;
import org.mule.weave.v2.parser.ast.structure.BooleanNode;
import org.mule.weave.v2.parser.ast.structure.NumberNode;
import org.mule.weave.v2.parser.ast.structure.ObjectNode;
import org.mule.weave.v2.parser.ast.structure.StringInterpolationNode;
import org.mule.weave.v2.parser.ast.structure.StringNode;
import org.mule.weave.v2.parser.ast.types.WeaveTypeNode;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.parser.ast.variables.VariableReferenceNode;
import org.mule.weave.v2.utils.StringEscapeHelper;

import scala.Option;

public class TranslateOperationTask implements CodegenTask<AstNode> {

  /**
   * Name of the variable holding the connection result; RESPONSE_NAME_NODE and RESPONSE_VAR_NODE
   * are both built from it.
   */
  private static final String RESPONSE_NAME = "response";
  private static final NameIdentifier RESPONSE_NAME_NODE = Helpers.nameNode(RESPONSE_NAME);
  private static final ExpressionAstNode RESPONSE_VAR_NODE = Helpers.variableNode(RESPONSE_NAME);

  private final EndPoint endpoint;
  private final Operation operation;

  public TranslateOperationTask(EndPoint endpoint, Operation operation) {
    this.endpoint = endpoint;
    this.operation = operation;
  }

  @Override
  public Set<Class<? extends TranslatorConfig<?, ?, ?>>> getRequiredConfigurations() {
    return Set.of(CcmTranslatorConfig.class);
  }

  @Override
  public AstNode doTranslate(CodegenContext context) {
    // Only the first request is used below, so a second request type could not be represented.
    if (operation.requests().size() > 1) {
      throw new CodegenFailureException(getElementType(),
          "Only operations with at most one request type are currently supported");
    }

    String path = endpoint.path().value();
    String method = operation.method().value();

    List<AstNode> fields = new ArrayList<>();

    CcmTranslatorConfig configuration = context.getConfiguration(CcmTranslatorConfig.class);
    AmfOperation amfOperation = new AmfOperation(endpoint, operation);
    String name = configuration.getOperationName(amfOperation);
    fields.add(Helpers.fieldNode("name", Helpers.string(name)));
    fields.add(Helpers
        .fieldNode("displayName", Helpers.string(configuration.getOperationDisplayName(amfOperation))));

    String operationInstructions = configuration.getOperationInstructions(amfOperation);
    if (operationInstructions != null) {
      fields.add(Helpers.fieldNode("instructions", Helpers.string(operationInstructions)));
    }

    ObjectNode emptyObject = Helpers.objectNode();

    Optional<Request> operationReq = operation.requests()
                                              .stream()
                                              .findFirst();
    // Get the current "task context" and add a corresponding task to translate the request type.
    // We do this to create a library for the request type and obtain a location to reference for
    // the operation function parameter type.
    TaskContext taskContext = context.getContext(TaskContext.class);
    // Receives null when the operation declares no request.
    TranslateOperationRequestTypeTask requestTypeTask =
        new TranslateOperationRequestTypeTask(endpoint, operation, operationReq.orElse(null));
    taskContext.addTask(requestTypeTask);

    // Set up our function parameters (which will contain the actual operation call request details,
    // as well as the HTTP connection to send the request with). The actual operation request will
    // be modelled as a Weave object.
    CodeSourceLocation location = getLocation(context);
    // The request type task is queued above so that the library this reference points to gets
    // generated.
    WeaveTypeNode parameterType = taskContext.referenceType(location,
        requestTypeTask.getLocation(context));
    WeaveTypeNode connectionType = taskContext.referenceType(location, LibraryLocations.HTTP_CONNECTION);
    FunctionParameter parameterParameterNode = Helpers.paramNode("parameter", parameterType);
    FunctionParameter connectionParameterNode = Helpers.paramNode("connection", connectionType);
    FunctionParameters parameters =
        FunctionParameters.apply(Helpers.seq(parameterParameterNode, connectionParameterNode));

    // Set up variables that contain all the parameters (URI, query, headers and cookies) in
    // serialized form, together with the serialization config needed, and refer to the relevant
    // library calls.
    List<DirectiveNode> directives = new ArrayList<>(4);

    Collection<Parameter> uriParameters =
        Helpers.getParameters(endpoint, operationReq.orElse(null), ParameterKind.URI);
    // The `uri` variable is declared only when URI parameters exist; the interpolated path reads
    // its placeholders from it.
    if (!uriParameters.isEmpty()) {
      ExpressionAstNode uriParams = Helpers.select(Helpers.variableNode("parameter"), "uri");
      directives.add(VarDirective.apply(Helpers.nameNode("uri"),
          Helpers.call(taskContext.reference(location, LibraryLocations.SERIALIZE_URI_PARAMS),
              uriParams, serializationConfigForParams(uriParameters, "simple")),
          Option.empty(), Helpers.seq(), ScopeNode.publicScope()));
    }

    Collection<Parameter> query =
        Helpers.getParameters(endpoint, operationReq.orElse(null), ParameterKind.QUERY);
    // Absent query, headers and cookie fall back to an empty object through `default {}`, so
    // serialization always receives an object.
    DefaultNode queryParams = DefaultNode.apply(
        Helpers.select(Helpers.variableNode("parameter"), "query"), emptyObject, Helpers.seq());
    directives.add(VarDirective.apply(Helpers.nameNode("query"),
        Helpers.callInfix(taskContext.reference(location, LibraryLocations.WITH_SERIALIZATION_CONFIG),
            queryParams, serializationConfigForParams(query, "form")),
        Option.empty(), Helpers.seq(), ScopeNode.publicScope()));

    Collection<Parameter> headers =
        Helpers.getParameters(endpoint, operationReq.orElse(null), ParameterKind.HEADER);
    DefaultNode headerParams = DefaultNode.apply(
        Helpers.select(Helpers.variableNode("parameter"), "headers"), emptyObject, Helpers.seq());
    directives.add(VarDirective.apply(Helpers.nameNode("headers"),
        Helpers.call(taskContext.reference(location, LibraryLocations.SERIALIZE_HEADERS),
            headerParams, serializationConfigForParams(headers, "simple")),
        Option.empty(), Helpers.seq(), ScopeNode.publicScope()));

    Collection<Parameter> cookies =
        Helpers.getParameters(endpoint, operationReq.orElse(null), ParameterKind.COOKIE);
    DefaultNode cookieParams = DefaultNode.apply(
        Helpers.select(Helpers.variableNode("parameter"), "cookie"), emptyObject, Helpers.seq());
    directives.add(VarDirective.apply(Helpers.nameNode("cookie"),
        Helpers.call(taskContext.reference(location, LibraryLocations.SERIALIZE_COOKIES),
            cookieParams, serializationConfigForParams(cookies, "form")),
        Option.empty(), Helpers.seq(), ScopeNode.publicScope()));

    // Form-urlencoded bodies are serialized with the first payload's encodings. Any other body is
    // passed through unchanged further down.
    if (operationReq.isPresent() && isUrlEncoded(operationReq.get())) {
      List<Encoding> encodings = operationReq.get().payloads().get(0).encodings();
      DefaultNode bodyParams = DefaultNode.apply(
          Helpers.select(Helpers.variableNode("parameter"), "body"), emptyObject, Helpers.seq());
      directives.add(VarDirective.apply(Helpers.nameNode("body"),
          Helpers.call(taskContext.reference(location, LibraryLocations.SERIALIZE_BODY),
              bodyParams, serializationConfigForBody(encodings)),
          Option.empty(), Helpers.seq(), ScopeNode.publicScope()));
    }

    // Construct the object that describes the HTTP request to be sent. This is then used as the
    // (only) argument when calling the function included in the HTTP connection.
    List<AstNode> requestFields = new ArrayList<>();
    // Locale.ROOT keeps upper-casing independent of the default locale, so "get" always becomes
    // "GET".
    requestFields.add(Helpers.fieldNode("method", Helpers.string(method.toUpperCase(Locale.ROOT))));
    requestFields.add(Helpers.fieldNode("path", buildStringInterpolationNode(path)));
    requestFields.add(Helpers.fieldNode("queryParams", Helpers.variableNode("query")));
    requestFields.add(Helpers.fieldNode("headers", Helpers.variableNode("headers")));

    if (operationReq.isPresent() && !operationReq.get().payloads().isEmpty()) {
      Optional<Payload> payload = operationReq.get().payloads().stream().findFirst();
      // Only the first payload's media type is sent as contentType; without one, no config field
      // is added.
      if (payload.isPresent() && payload.get().mediaType().nonNull()) {
        String mediaType = payload.get().mediaType().toString();
        requestFields.add(Helpers.fieldNode("config",
            Helpers.objectNode(Helpers.fieldNode("contentType", Helpers.string(mediaType)))));
      }
    }

    requestFields.add(Helpers.fieldNode("cookie", Helpers.variableNode("cookie")));

    // Must match the check above, which is the only place the `body` variable is declared.
    if (operationReq.isPresent() && isUrlEncoded(operationReq.get())) {
      requestFields.add(Helpers.fieldNode("body", Helpers.variableNode("body")));
    } else {
      ExpressionAstNode requestBody =
          Helpers.select(Helpers.variableNode("parameter"), "body");

      // The existence check parameter.body? is passed along with the field, tying it to whether
      // the caller supplied a body.
      requestFields
          .add(Helpers.fieldNode("body", requestBody, ExistsSelectorNode.apply(requestBody)));
    }

    ObjectNode requestDescription = Helpers.objectNode(requestFields);
    FunctionCallNode connectionValue =
        Helpers.call(Helpers.variableNode("connection"), requestDescription);

    // Create a variable definition to hold the result of the request and a statusCode variable for
    // convenience.
    directives.add(VarDirective.apply(RESPONSE_NAME_NODE, connectionValue, Option.empty(),
        Helpers.seq(), ScopeNode.publicScope()));
    // statusCode holds response.status as a String; wrapped errors use it as their "kind".
    BinaryOpNode statusCode =
        BinaryOpNode.apply(AsOpId$.MODULE$, Helpers.select(RESPONSE_VAR_NODE, "status"),
            Helpers.STRING_TYPE, Helpers.seq());
    directives.add(VarDirective.apply(Helpers.nameNode("statusCode"), statusCode,
        Option.empty(), Helpers.seq(), ScopeNode.publicScope()));

    // Obtain the types we need to handle the possible responses. Set up two new tasks to create the
    // required response types, and then add the tasks to the task context.
    TranslateOperationResponseTypeTask responseTask =
        new TranslateOperationResponseTypeTask(endpoint, operation);
    // Response and error response tasks are queued before their locations are referenced for the
    // return type.
    taskContext.addTask(responseTask);
    TranslateOperationErrorResponseTypeTask errorResponseTask =
        new TranslateOperationErrorResponseTypeTask(endpoint, operation);
    taskContext.addTask(errorResponseTask);

    WeaveTypeNode successType = taskContext.referenceType(location, responseTask.getLocation(context));
    WeaveTypeNode failureType = taskContext.referenceType(location, errorResponseTask.getLocation(context));
    // The executor returns a Result of the generated success and error response types.
    WeaveTypeNode returnType =
        taskContext.referenceType(location, LibraryLocations.RESULT, successType, failureType);

    // Create the list of possible response cases, sort them, and obtain the default case (falling
    // back to an unexpected failure case if none is declared).
    List<ResponseCase> responseCases = operation.responses()
                                                .stream()
                                                .sorted(Comparator.comparing(v -> v.statusCode()
                                                                                   .value()))
                                                .map(r -> getResponseCaseFor(context, r))
                                                .collect(Collectors.toList());

    // Only the first DefaultCase becomes the final else, and any others are skipped by the loop
    // below. getResponseCaseFor yields a DefaultCase only for a non-successful "default" response;
    // otherwise the unexpected-failure fallback is built.
    DefaultCase defaultCase = responseCases.stream()
                                           .filter(c -> c instanceof DefaultCase)
                                           .map(DefaultCase.class::cast)
                                           .findFirst()
                                           .orElseGet(() -> getFallbackUnexpectedFailureCase(context));

    // Make sure the specialized cases are evaluated first, but preserve the original order. The
    // default case should appear (alone) at the end of the list.
    responseCases.sort((a, b) -> {
      // List.sort is stable, so guarded cases keep the status-code order from the stream sort and
      // only default cases move to the end.
      if (a instanceof DefaultCase) {
        return 1;
      }
      if (b instanceof DefaultCase) {
        return -1;
      }
      return 0;
    });

    // Start an "if" expression chain with the default case (as the "else"), and go back checking
    // the expectations for the non-default responses.
    ExpressionAstNode statusCodeMatch = defaultCase.body();

    // Folding from the end wraps each guarded case around the chain built so far, so the first
    // case in the list becomes the outermost test. Responses were sorted by status-code string, so
    // "200" < "404" < "4XX" < "default", because digits sort before 'X' and 'd'. An exact code is
    // therefore tested before the wildcard of its class.
    for (int i = responseCases.size() - 1; 0 <= i; i--) {
      ResponseCase responseCase = responseCases.get(i);
      if (responseCase instanceof DefaultCase) {
        continue;
      }
      if (responseCase instanceof GuardedCase guardedCase) {
        statusCodeMatch =
            IfNode.apply(guardedCase.body(), guardedCase.guard(), statusCodeMatch, Helpers.seq());
      } else {
        // ResponseCase is sealed to these two records, so this is reached only if another
        // permitted type is added.
        throw new IllegalStateException(
            "Got a response case that is neither a default case nor a guarded case");
      }
    }

    DoBlockNode body =
        DoBlockNode.apply(HeaderNode.apply(Helpers.asSeq(directives)), statusCodeMatch, Helpers.seq());
    FunctionNode executor = FunctionNode.apply(parameters, body, Option.apply(returnType), Option.empty());

    fields.add(Helpers.fieldNode("executor", executor));

    return Helpers.objectNode(fields);
  }

  /**
   * Creates a fallback default response case, which uses the unexpected failure function to
   * generate the expectation.
   *
   * @param context The code generation context.
   * @return A default case that uses an unexpected failure to generate the resulting response.
   */
  private DefaultCase getFallbackUnexpectedFailureCase(CodegenContext context) {
    // Used when the operation declares no failing "default" response.
    ExpressionAstNode failureFunction = context.getContext(TaskContext.class)
                                               .reference(getLocation(context),
                                                   LibraryLocations.UNEXPECTED_FAILURE);
    // We are not expecting a particular shape so pass an object with the expected fields.
    ObjectNode errorObj = Helpers.objectNode(Helpers.fieldNode("kind", Helpers.variableNode("statusCode")),
        Helpers.fieldNode("categories", getCategoriesForWrappedError()));
    return new DefaultCase(Helpers.call(failureFunction, RESPONSE_VAR_NODE, errorObj));
  }

  /**
   * Converts an AMF response instance into an output result, either success or failure.
   *
   * @param context The code generation context.
   * @param response The response instance to translate.
   * @return A case describing the response to give when the response matches the expectations on
   * the status code/response payload shape.
   */
  private ResponseCase getResponseCaseFor(CodegenContext context, Response response) {
    Optional<String> description = response.description().option();
    String statusCode = response.statusCode().value();
    TaskContext taskContext = context.getContext(TaskContext.class);
    CcmCustomizationHandler customizationHandler =
        context.getConfiguration(CcmTranslatorConfig.class).getCustomizationHandler();
    AmfOperation amfOperation = new AmfOperation(endpoint, operation, null, response);

    CodeSourceLocation responseTypeLocation =
        customizationHandler.getLocationForSpecificResponseType(amfOperation);
    CodeSourceLocation location = getLocation(context);
    WeaveTypeNode responseType = taskContext.referenceType(location, responseTypeLocation);

    ExpressionAstNode result;
    boolean isSuccessful = customizationHandler.isSuccessfulResponse(amfOperation);
    if (isSuccessful) {
      ExpressionAstNode success = taskContext.reference(location, LibraryLocations.SUCCESS);
      result = Helpers.call(success, RESPONSE_VAR_NODE);
    } else {
      // A failing "default" response becomes the final else and has no status test. Responses
      // matching its declared type go to the default failure, and anything else goes to the
      // unexpected failure.
      if ("default".equals(statusCode)) {
        ExpressionAstNode defaultFailure =
            taskContext.reference(location, LibraryLocations.DEFAULT_FAILURE);
        ExpressionAstNode unexpectedFailure =
            taskContext.reference(location, LibraryLocations.UNEXPECTED_FAILURE);
        BinaryOpNode isDeclaredDefaultCondition =
            BinaryOpNode.apply(IsOpId$.MODULE$, RESPONSE_VAR_NODE, responseType, Helpers.seq());

        ObjectNode errorObj =
            Helpers.objectNode(Helpers.fieldNode("kind", Helpers.variableNode("statusCode")),
                Helpers.fieldNode("categories", getCategoriesForWrappedError()));

        FunctionCallNode defaultResponse =
            Helpers.call(defaultFailure, RESPONSE_VAR_NODE, errorObj);
        FunctionCallNode unexpectedResponse =
            Helpers.call(unexpectedFailure, RESPONSE_VAR_NODE, errorObj);

        ExpressionAstNode result1 =
            IfNode.apply(defaultResponse, isDeclaredDefaultCondition, unexpectedResponse,
                Helpers.seq());
        return new DefaultCase(result1);
      } else if ("4XX".equals(statusCode)) {
        ExpressionAstNode failure =
            taskContext.reference(location, LibraryLocations.DEFAULT_4XX_FAILURE);

        ObjectNode errorObj =
            Helpers.objectNode(Helpers.fieldNode("kind", Helpers.variableNode("statusCode")),
                Helpers.fieldNode("categories", getCategoriesForWrappedError()));

        result = Helpers.call(failure, RESPONSE_VAR_NODE, errorObj);
      } else if ("5XX".equals(statusCode)) {
        ExpressionAstNode failure =
            taskContext.reference(location, LibraryLocations.DEFAULT_5XX_FAILURE);

        ObjectNode errorObj =
            Helpers.objectNode(Helpers.fieldNode("kind", Helpers.variableNode("statusCode")),
                Helpers.fieldNode("categories", getCategoriesForWrappedError()));

        result = Helpers.call(failure, RESPONSE_VAR_NODE, errorObj);
      } else {
        String defaultDescription;
        // A description from the spec wins. Without one, "404" gives "Unexpected client error
        // status code (404)", and "302" gives "Unexpected status code (302)".
        if (statusCode.startsWith("4")) {
          defaultDescription = "Unexpected client error status code (" + statusCode + ")";
        } else if (statusCode.startsWith("5")) {
          defaultDescription = "Unexpected server error status code (" + statusCode + ")";
        } else {
          defaultDescription = "Unexpected status code (" + statusCode + ")";
        }
        ExpressionAstNode failure = taskContext.reference(location, LibraryLocations.FAILURE);
        List<String> categories = customizationHandler.getErrorCategoriesForResponse(amfOperation);
        ExpressionAstNode[] categoriesArray = categories.stream()
                                                        .map(Helpers::string)
                                                        .toArray(ExpressionAstNode[]::new);
        // Specific codes take kind and categories from the customization handler. The wrapped
        // errors above use the runtime statusCode as kind and an empty category list.
        String errorKind = customizationHandler.getErrorKindForResponse(amfOperation);
        ObjectNode errorObj =
            Helpers.objectNode(Helpers.fieldNode("kind", Helpers.string(errorKind)),
                Helpers.fieldNode("categories", Helpers.array(categoriesArray)));
        result = Helpers.call(failure, RESPONSE_VAR_NODE, errorObj,
            Helpers.string(description.orElse(defaultDescription)));
      }
    }

    ExpressionAstNode checkShape =
        BinaryOpNode.apply(IsOpId$.MODULE$, RESPONSE_VAR_NODE, responseType, Helpers.seq());
    // A successful "default" response is checked by shape only, with no status test, and stays a
    // guarded case.
    if ("default".equals(statusCode)) {
      return new GuardedCase(checkShape, result);
    }

    ExpressionAstNode checkStatusCode;

    // Wildcards compare the status by its first digit, so "5XX" checks startsWith(response.status,
    // "5"). Other codes compare response.status with a number literal, for example == 404.
    if (statusCode.endsWith("XX")) {
      StringNode node = Helpers.string(statusCode.substring(0, 1));
      checkStatusCode = Helpers.call(VariableReferenceNode.apply("startsWith"),
          Helpers.select(RESPONSE_VAR_NODE, "status"), node);
    } else {
      NumberNode node = NumberNode.apply(statusCode, Helpers.seq());
      checkStatusCode = BinaryOpNode.apply(EqOpId$.MODULE$, Helpers.select(RESPONSE_VAR_NODE,
          "status"), node, Helpers.seq());
    }

    // Both the status check and the declared response type must match for this case to be chosen.
    return new GuardedCase(AndNode.apply(checkStatusCode, checkShape, Helpers.seq()), result);
  }

  /**
   * Returns an identifier for this operation in AMF, made of the method and the endpoint path.
   *
   * @return An identifier for this operation.
   */
  @Override
  public String getID() {
    // Method and path joined by a single space.
    return operation.method().value() + " " + endpoint.path().value();
  }

  /**
   * @return A string describing the element type of this operation.
   */
  @Override
  public String getElementType() {
    return "operation";
  }

  /**
   * Gets a chance to handle an error encountered when attempting to handle operation.
   *
   * @param context the code generation context
   * @param failure the error encountered
   * @return An AST representing the outcome of the failure handling. If no handling is necessary,
   * an empty optional will be returned.
   */
  @Override
  public Optional<AstNode> handleFailure(CodegenContext context, CodegenFailureException failure) {
    return context.getConfiguration(CcmTranslatorConfig.class)
                  .getErrorHandler()
                  .onOperationError(failure, new AmfOperation(endpoint, operation));
  }

  /**
   * Checks whether the request uses URL encoding.
   *
   * @param request The request to check.
   * @return {@code true} if the request uses URL encoding.
   */
  private Boolean isUrlEncoded(Request request) {
    // Only the first payload decides; a request without payloads is never treated as url-encoded.
    if (request.payloads().isEmpty()) {
      return false;
    }
    Payload payload = request.payloads().get(0);
    return "application/x-www-form-urlencoded".equals(payload.mediaType().value());
  }

  /**
   * Creates an object node to represent the serialization configuration for the parameters.
   *
   * @param parameters The parameters for which to create configuration.
   * @param defaultStyle The default parameter style, used as a fallback if a style is not specified
   * on a parameter (or parameters).
   * @return An object node containing the serialization configuration.
   */
  private ObjectNode serializationConfigFor(List<SerializableParam> parameters, String defaultStyle) {
    // Explode defaults to true only for the "form" style. Query, cookie and body (default "form")
    // are therefore exploded by default, while uri and headers (default "simple") are not.
    boolean defaultExplodeForDefaultStyle = "form".equals(defaultStyle);

    // Only parameters that deviate from the defaults get an entry, so an empty object means every
    // parameter uses the default style and explode.
    List<AstNode> fields = parameters.stream()
                                     .filter(param -> (!param.style().isNullOrEmpty() && !param.style()
                                                                                               .is(defaultStyle))
                                         || !param.explode().is(defaultExplodeForDefaultStyle))
                                     .<AstNode>map(param -> {
                                       List<AstNode> fieldConfig = new ArrayList<>(2);

                                       String style = param.style()
                                                           .option()
                                                           .orElse(defaultStyle);
                                       boolean defaultExplodeForStyle = "form".equals(style);

                                       boolean explode = param.explode()
                                                              .isNull() ? defaultExplodeForStyle
                                                                  : param.explode().value();

                                       // Only the settings that differ are written. With default
                                       // "simple", a parameter with style "form" and no explode
                                       // yields {style: "form"}, since form already explodes. One
                                       // with no style and explode true yields {explode: true}.
                                       if (!style.equals(defaultStyle)) {
                                         fieldConfig.add(Helpers.fieldNode("style", Helpers.string(style)));
                                       }
                                       if (explode != defaultExplodeForStyle) {
                                         fieldConfig.add(Helpers.fieldNode("explode", BooleanNode
                                             .apply(Boolean.toString(explode), Helpers.seq())));
                                       }
                                       return Helpers
                                           .fieldNode(param.name().value(),
                                               Helpers.objectNode(fieldConfig));
                                     })
                                     .toList();

    return Helpers.objectNode(fields);
  }

  private ObjectNode serializationConfigForParams(Collection<Parameter> parameters,
                                                  String defaultStyle) {
    return serializationConfigFor(
        parameters.stream()
                  .map(value -> new SerializableParam(value.name(), value.style(), value.explode()))
                  .toList(),
        defaultStyle);
  }

  private ObjectNode serializationConfigForBody(List<Encoding> parameters) {
    return serializationConfigFor(parameters.stream()
                                            .map(value -> new SerializableParam(value.propertyName(),
                                                value.style(), value.explode()))
                                            .toList(),
        "form");
  }

  /**
   * Builds a string interpolation node from the path, allowing usage of the delivered variables for
   * the variable parameters.
   *
   * @param path The path from which interpolation will be done.
   * @return An expression that results in a string representing the path.
   */
  private static AstNode buildStringInterpolationNode(String path) {
    // A path without placeholders stays a plain string literal, for example "/pets".
    if (path.indexOf('{') == -1) {
      return Helpers.string(path);
    }

    List<AstNode> uriParts = new ArrayList<>();

    // Alternates placeholder and literal segments; each placeholder becomes a selection on the
    // `uri` variable, so "/pets/{petId}" reads uri.petId.
    for (int i = 0; i < path.length(); ) {
      if (path.charAt(i) == '{') {
        int start = i + 1;
        int end = path.indexOf('}', start);
        if (end == -1) {
          // Only an opening brace with no closing one is rejected; a '}' found inside literal text
          // is kept as it is.
          throw new IllegalStateException("Unmatched braces on path (" + path + ")");
        }
        String uriParamPart = path.substring(start, end);
        uriParts.add(Helpers.select(Helpers.variableNode("uri"), uriParamPart));
        i = end + 1;
      } else {
        int start = i;
        int end = path.indexOf('{', start);
        if (end == -1) {
          // After the last placeholder no '{' remains, so the rest of the literal text is taken
          // one character per node; joined back together it is the same string. For example,
          // "/pets/{petId}/photos" gives "/pets/", uri.petId, then "/", "p", "h" and so on.
          end = start + 1;
        }
        String uriLiteralPart = path.substring(start, end);
        // Literal parts are escaped for use inside a double-quoted string.
        uriLiteralPart = StringEscapeHelper.escapeString(uriLiteralPart, '"', false);
        uriParts.add(StringNode.apply(uriLiteralPart, Helpers.seq()));
        i = end;
      }
    }

    return StringInterpolationNode.apply(Helpers.asSeq(uriParts));
  }

  /**
   * Gets an empty array literal for the error categories.
   *
   * @return An expression that defines an array to contain categories for the error.
   */
  private static ExpressionAstNode getCategoriesForWrappedError() {
    return Helpers.array();
  }

  /**
   * Gets this task's "location", i.e., the location given by the customization handler for this
   * operation, annotated as an {@code operation} element.
   *
   * @param context The code generation context.
   * @return The location annotated as an operation element.
   */
  @Override
  public CodeSourceLocation getLocation(CodegenContext context) {
    CodeSourceLocation location =
        context.getConfiguration(CcmTranslatorConfig.class)
               .getCustomizationHandler()
               .getLocationForOperation(new AmfOperation(endpoint, operation));
    return location.addAnnotation(LibraryLocations.OPERATION_ELEMENT, Map.of(), false);
  }

  /**
   * Common shape for parameters and body encodings, so both serialize through the same routine.
   */
  private record SerializableParam(StrField name, StrField style, BoolField explode) {}

  private sealed interface ResponseCase permits DefaultCase, GuardedCase {}

  private record GuardedCase(ExpressionAstNode guard, ExpressionAstNode body)
      implements ResponseCase {}

  private record DefaultCase(ExpressionAstNode body) implements ResponseCase {}

}
