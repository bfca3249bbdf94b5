/*
 * Builds the DataWeave type of an operation's HTTP request. It produces an object with uri, query,
 * headers and cookie sub-objects built from the AMF parameters, plus a body field when a request
 * is present. That object is wrapped in a reference to HTTP_REQUEST_TYPE. Each parameter or
 * payload schema is inlined through TranslateShapeTask.inline with this task as owner, and the
 * group entries are collected into requestFields in a fixed order before the outer object is
 * built. Failures are handed to the configured error handler with the same endpoint, operation and
 * request.
 */
package com.garletia.connectivity.codegen.internal.ccm.tasks;

import static com.garletia.connectivity.codegen.internal.Helpers.UNION_COLLECTOR;
import static com.garletia.connectivity.codegen.internal.Helpers.asSeq;
import static com.garletia.connectivity.codegen.internal.Helpers.keyType;
import static com.garletia.connectivity.codegen.internal.Helpers.seq;
import static com.garletia.connectivity.codegen.internal.ccm.tasks.TranslateShapeTask.inline;

import amf.apicontract.client.platform.model.domain.EndPoint;
import amf.apicontract.client.platform.model.domain.Operation;
import amf.apicontract.client.platform.model.domain.Parameter;
import amf.apicontract.client.platform.model.domain.Request;
import amf.shapes.client.platform.model.domain.operations.AbstractPayload;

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

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.parser.ast.types.KeyTypeNode;
import org.mule.weave.v2.parser.ast.types.KeyValueTypeNode;
import org.mule.weave.v2.parser.ast.types.ObjectTypeNode;
import org.mule.weave.v2.parser.ast.types.WeaveTypeNode;

import scala.Option;

/**
 * Creates a Request object containing the request headers, body, query, uri parameters, cookie
 */
public class TranslateOperationRequestTypeTask implements CodegenTask<WeaveTypeNode> {

  private final EndPoint endpoint;
  private final Operation operation;
  /**
   * Null stands for an operation without a request: no body field is emitted and getID uses a
   * fixed placeholder.
   */
  private final @Nullable Request request;

  public TranslateOperationRequestTypeTask(EndPoint endpoint, Operation operation, @Nullable Request request) {
    this.endpoint = endpoint;
    this.operation = operation;
    this.request = request;
  }

  @Override
  public Set<Class<? extends TranslatorConfig<?, ?, ?>>> getRequiredConfigurations() {
    return Set.of(CcmTranslatorConfig.class);
  }


  @Override
  public WeaveTypeNode doTranslate(CodegenContext context) {

    List<WeaveTypeNode> requestFields = new ArrayList<>();
    Collection<Parameter> uriParameters = Helpers.getParameters(endpoint,request, ParameterKind.URI);
    var taskContext = context.getContext(TaskContext.class);
    // Uri parameters are always required
    List<WeaveTypeNode> uriFields = translateUriParameterListIntoType(context, uriParameters);
    // The uri key is emitted only when there is at least one uri parameter, whereas the query,
    // headers and cookie keys below are always emitted, even as empty objects.
    if (!uriFields.isEmpty()) {
      ObjectTypeNode uriParams = ObjectTypeNode.apply(
          asSeq(uriFields),
          Option.empty(),
          Option.empty(),
          true,
          false,
          seq()
      );
      // The last flag of KeyValueTypeNode.apply marks the key optional, as the !required arguments
      // elsewhere show; false keeps the uri key mandatory.
      requestFields.add(KeyValueTypeNode.apply(keyType("uri"), uriParams,
          false, false));
    }

    // Query parameters contains both required and optional values.
    List<WeaveTypeNode> queryFields =
        translateParameterListIntoType(context,Helpers.getParameters(endpoint,request,
            ParameterKind.QUERY));
    ObjectTypeNode queryParams = ObjectTypeNode.apply(
        asSeq(queryFields),
        Option.empty(),
        Option.empty(),
        false,
        false,
        seq()
    );
    // The group keys themselves are never optional; optionality is carried by the fields inside
    // each group.
    requestFields.add(KeyValueTypeNode.apply(keyType("query"), queryParams, false, false));

    // Header parameters contains both required and optional values.
    List<WeaveTypeNode> headerFields =
        translateParameterListIntoType(context,Helpers.getParameters(endpoint,request,
            ParameterKind.HEADER));
    ObjectTypeNode headers = ObjectTypeNode.apply(
        asSeq(headerFields),
        Option.empty(),
        Option.empty(),
        false,
        false,
        seq()
    );
    requestFields.add(KeyValueTypeNode.apply(keyType("headers"), headers, false, false));

    // Cookie parameters contains both required and optional values.
    List<WeaveTypeNode> cookieFields =
        translateParameterListIntoType(context, Helpers.getParameters(endpoint,request,
            ParameterKind.COOKIE));
    ObjectTypeNode cookies = ObjectTypeNode.apply(
        asSeq(cookieFields),
        Option.empty(),
        Option.empty(),
        false,
        false,
        seq()
    );
    requestFields.add(KeyValueTypeNode.apply(keyType("cookie"), cookies, false, false));


    // Translate bodies
    // NB: AMF normalizes the body in the HTTP request to a list of bodies.
    if (this.request != null) {
      // When the request is not marked required, the body key below is emitted as optional through
      // !requiresPayload.
      final boolean requiresPayload = this.request.required().value();

      // Every payload schema is inlined and all are joined into one union, e.g. payloads with
      // schemas A and B give body: A | B; if the collector returns an empty Optional, no body key
      // is added at all.
      this.request.payloads()
                  .stream()
                  .map(AbstractPayload::schema)
                  .map(schema -> inline(this, context, schema))
                  .collect(UNION_COLLECTOR)
                  .ifPresent(payload ->
                      requestFields.add(KeyValueTypeNode.apply(keyType("body"), payload,
                          false, !requiresPayload))
                  );
    }

    // The assembled object is passed as the single type argument of HTTP_REQUEST_TYPE, referenced
    // from this task's location.
    return taskContext.referenceType(getLocation(context), LibraryLocations.HTTP_REQUEST_TYPE,
        ObjectTypeNode.apply(
            asSeq(requestFields),
            Option.empty(),
            Option.empty(),
            true,
            false,
            seq()
        )
    );
  }


  @Override
  public String getID() {
    // Combining both ids gives each request of an operation its own id, "<operation id>#<request
    // id>", or "<operation id>#PLAIN-REQUEST" when request is null.
    String requestId = this.request != null ? this.request.id() : "PLAIN-REQUEST";
    return String.format("%s#%s", this.operation.id(), requestId);
  }

  @Override
  public String getElementType() {
    return "operation-request-type";
  }

  @Override
  public Optional<WeaveTypeNode> handleFailure(CodegenContext context, CodegenFailureException failure) {
    // Unlike the response tasks, failures go to the configured error handler with a null response
    // slot, and its Optional result is returned unchanged.
    return context.getConfiguration(CcmTranslatorConfig.class)
                  .getErrorHandler()
                  .onOperationRequestType(
                      failure,
                      new AmfOperation(this.endpoint, this.operation, this.request, null)
                  );
  }

  /**
   * Maps each parameter, in input order, to a key named after its parameterName with its schema
   * inlined. forceRequired is ORed into the parameter's own flag. For example, a uri parameter
   * with required false still yields a mandatory key, while a query parameter with required false
   * yields an optional one.
   */
  private List<WeaveTypeNode> translateParameterListIntoType(
      CodegenContext context,
      Collection<Parameter> parameters,
      boolean forceRequired
  ) {
    return parameters.stream()
                     .<WeaveTypeNode>map(param -> {
                       String paramName = param.parameterName().value();
                       KeyTypeNode paramKey = keyType(paramName);
                       boolean required = param.required().value() || forceRequired;
                       WeaveTypeNode paramType = inline(this, context, param.schema());
                       return KeyValueTypeNode.apply(paramKey, paramType, false, !required);
                     })
                     .toList();
  }

  private List<WeaveTypeNode> translateUriParameterListIntoType(
      CodegenContext context,
      Collection<Parameter> parameters
  ) {
    // Forces every uri parameter to be required regardless of its declared flag.
    return translateParameterListIntoType(context,parameters, true);
  }

  private List<WeaveTypeNode> translateParameterListIntoType(
      CodegenContext context,
      Collection<Parameter> parameters
  ) {
    // Keeps each parameter's declared required flag; used for query, header and cookie groups.
    return translateParameterListIntoType(context,parameters, false);
  }



  @Override
  public CodeSourceLocation getLocation(CodegenContext context) {
    // The handler also receives the request here, unlike the error-response task whose location
    // input holds only endpoint and operation.
    return context.getConfiguration(CcmTranslatorConfig.class)
                  .getCustomizationHandler()
                  .getLocationForRequestType(new AmfOperation(this.endpoint, this.operation, this.request, null));
  }
}
