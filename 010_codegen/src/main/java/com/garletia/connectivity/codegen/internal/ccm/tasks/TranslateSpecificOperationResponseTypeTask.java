/*
 * Builds the type of one specific response of an operation. A 204 status maps to the library's
 * no-content response type, and every other status maps to the library's HTTP response type
 * parameterised by the payload type. Each payload schema goes through TranslateShapeTask.inline
 * with this task as parent, so declared schemas become references and undeclared ones are
 * embedded. Several payloads are joined into a union, and a response without payloads gets the any
 * type. References resolve from the location the customization handler assigns to this response.
 */
package com.garletia.connectivity.codegen.internal.ccm.tasks;

import static com.garletia.connectivity.codegen.internal.Helpers.ANY_TYPE;
import static com.garletia.connectivity.codegen.internal.Helpers.UNION_COLLECTOR;

import amf.apicontract.client.platform.model.domain.EndPoint;
import amf.apicontract.client.platform.model.domain.Operation;
import amf.apicontract.client.platform.model.domain.Response;
import amf.shapes.client.platform.model.domain.operations.AbstractPayload;

import com.garletia.connectivity.codegen.api.ccm.config.AmfOperation;
import com.garletia.connectivity.codegen.api.ccm.config.CcmTranslatorConfig;
import com.garletia.connectivity.codegen.api.config.TranslatorConfig;
import com.garletia.connectivity.codegen.internal.LibraryLocations;
import com.garletia.connectivity.codegen.internal.contexts.CodegenContext;
import com.garletia.connectivity.codegen.internal.contexts.TaskContext;
import com.garletia.connectivity.codegen.internal.errors.CodegenFailureException;
import com.garletia.connectivity.codegen.internal.tasks.CodegenTask;
import com.garletia.connectivity.linkweave.api.model.CodeSourceLocation;

import java.util.Optional;
import java.util.Set;

import org.mule.weave.v2.parser.ast.types.WeaveTypeNode;

/**
 * A {@link CodegenTask} which translates a specific operation {@link Response} type
 * into a {@link WeaveTypeNode}.
 */
public class TranslateSpecificOperationResponseTypeTask
    implements CodegenTask<WeaveTypeNode> {

  private final EndPoint endpoint;

  private final Operation operation;

  private final Response response;

  /**
   * Constructor
   *
   * @param endpoint The REST endpoint to translate.
   * @param operation The operation to translate.
   * @param response The response to translate.
   */
  public TranslateSpecificOperationResponseTypeTask(EndPoint endpoint, Operation operation, Response response) {
    this.endpoint = endpoint;
    this.operation = operation;
    this.response = response;
  }

  @Override
  public Set<Class<? extends TranslatorConfig<?, ?, ?>>> getRequiredConfigurations() {
    return Set.of(CcmTranslatorConfig.class);
  }

  @Override
  public WeaveTypeNode doTranslate(CodegenContext context) {
    return translateResponse(context, response);
  }

  @Override
  public String getID() {
    // Pairing the operation ID with the response ID gives each response of each operation its own
    // task.
    return operation.id() + "#" + response.id();
  }

  @Override
  public String getElementType() {
    return "specific-operation-response-type";
  }

  @Override
  public Optional<WeaveTypeNode> handleFailure(CodegenContext context, CodegenFailureException failure) {
    return context.getConfiguration(CcmTranslatorConfig.class).getErrorHandler()
        .onOperationResponseType(failure, new AmfOperation(endpoint, operation, null, response));
  }

  private WeaveTypeNode translateResponse(CodegenContext context, Response response) {
    TaskContext taskContext = context.getContext(TaskContext.class);
    // The status is compared as text, so only exactly "204" selects the no-content type, and the
    // payloads are then ignored.
    if ("204".equals(response.statusCode().value())) {
      return taskContext.referenceType(getLocation(context), LibraryLocations.NO_CONTENT_HTTP_RESPONSE);
    } else {
      // Payloads with schemas A and B give a union of A and B; a null schema becomes the any type,
      // and no payloads at all give the any type.
      WeaveTypeNode payload = response.payloads()
          .stream()
          .map(AbstractPayload::schema)
          .map(schema -> TranslateShapeTask.inline(this, context, schema))
          .collect(UNION_COLLECTOR)
          .orElse(ANY_TYPE);
      // The payload type is passed as the type parameter of the library response type.
      return taskContext.referenceType(getLocation(context), LibraryLocations.HTTP_RESPONSE, payload);
    }
  }

  @Override
  public CodeSourceLocation getLocation(CodegenContext context) {
    // inline needs this location to be non-null whenever a payload schema is declared, because it
    // references the payload from here.
    return context.getConfiguration(CcmTranslatorConfig.class).getCustomizationHandler()
        .getLocationForSpecificResponseType(new AmfOperation(endpoint, operation, null, response));
  }
}
