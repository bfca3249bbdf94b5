/*
 * Builds the failure half of an operation's result type as a union. Each member comes from a
 * response that the customization handler does not class as successful, plus one catch-all member.
 * For each such response it queues a TranslateSpecificOperationResponseTypeTask on the shared
 * TaskContext and references that task's location. It pairs that reference with an error type
 * chosen from the status code and wraps both in RESULT_FAILURE. Every reference is made from this
 * task's own location, which the handler derives from the endpoint and operation alone.
 */
package com.garletia.connectivity.codegen.internal.ccm.tasks;

import amf.apicontract.client.platform.model.domain.EndPoint;
import amf.apicontract.client.platform.model.domain.Operation;
import amf.apicontract.client.platform.model.domain.Response;

import com.garletia.connectivity.codegen.api.ccm.config.AmfOperation;
import com.garletia.connectivity.codegen.api.ccm.config.CcmCustomizationHandler;
import com.garletia.connectivity.codegen.api.ccm.config.CcmTranslatorConfig;
import com.garletia.connectivity.codegen.api.config.TranslatorConfig;
import com.garletia.connectivity.codegen.internal.Helpers;
import com.garletia.connectivity.codegen.internal.LibraryLocations;
import com.garletia.connectivity.codegen.internal.contexts.CodegenContext;
import com.garletia.connectivity.codegen.internal.contexts.TaskContext;
import com.garletia.connectivity.codegen.internal.errors.CodegenFailureException;
import com.garletia.connectivity.codegen.internal.tasks.CodegenTask;
import com.garletia.connectivity.linkweave.api.model.CodeSourceLocation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;
import java.util.Set;

import org.mule.weave.v2.parser.ast.types.WeaveTypeNode;

/**
 * Translates the error response sub-types of an operation.
 */
public class TranslateOperationErrorResponseTypeTask implements CodegenTask<WeaveTypeNode> {

  /**
   * Both fields are set once in the constructor and feed every handler call, child task and
   * location lookup below.
   */
  private final EndPoint endpoint;
  private final Operation operation;

  public TranslateOperationErrorResponseTypeTask(EndPoint endpoint, Operation operation) {
    this.endpoint = endpoint;
    this.operation = operation;
  }

  @Override
  public Set<Class<? extends TranslatorConfig<?, ?, ?>>> getRequiredConfigurations() {
    return Set.of(CcmTranslatorConfig.class);
  }


  @Override
  public WeaveTypeNode doTranslate(CodegenContext context) {
    var taskContext = context.getContext(TaskContext.class);
    Collection<WeaveTypeNode> responseTypes = new ArrayList<>();
    CcmCustomizationHandler customizationHandler = context.getConfiguration(CcmTranslatorConfig.class)
                                                          .getCustomizationHandler();

    // Selection here is the inverse of TranslateOperationResponseTypeTask, which keeps the
    // responses this loop skips, using the same isSuccessfulResponse check.
    for (Response response : this.operation.responses()) {
      // The request slot is null because only the response is needed to classify it and to derive
      // its error kind and categories.
      AmfOperation amfOperation = new AmfOperation(endpoint, operation, null, response);
      if (customizationHandler.isSuccessfulResponse(amfOperation)) {
        continue;
      }

      // Generate response type
      TranslateSpecificOperationResponseTypeTask task =
          new TranslateSpecificOperationResponseTypeTask(endpoint, operation, response);
      // The response body is not translated here: the child task is added to the TaskContext and
      // this method only references it by its location.
      taskContext.addTask(task);
      WeaveTypeNode responseType = taskContext.referenceType(getLocation(context), task.getLocation(context));

      // Generate error type
      String errorKind = customizationHandler.getErrorKindForResponse(amfOperation);
      // Each category becomes a literal string type and the literals are joined into one union,
      // e.g. categories "A" and "B" give "A" | "B"; when the collector returns an empty Optional
      // the plain String type is used instead.
      WeaveTypeNode categoriesType = customizationHandler.getErrorCategoriesForResponse(amfOperation)
                                                         .stream()
                                                         .map(Helpers::literalStringType)
                                                         .collect(Helpers.UNION_COLLECTOR)
                                                         .orElse(Helpers.STRING_TYPE);

      // TODO: Do we need to handle the discriminator here? We need to consume the Shape type for the
      // failing response and see if there's anything within the schema

      CodeSourceLocation from = getLocation(context);
      WeaveTypeNode errorType;
      // Status codes are matched as exact strings. The range values "4XX" and "5XX" and the value
      // "default" map to fixed library error types and ignore errorKind and categoriesType. A
      // concrete code such as "404" falls to the last branch and gets ERROR parameterized by the
      // literal error kind and the category union.
      switch (response.statusCode().value()) {
        case "4XX" -> errorType = taskContext.referenceType(from, LibraryLocations.DEFAULT_4XX_ERROR);
        case "5XX" -> errorType = taskContext.referenceType(from, LibraryLocations.DEFAULT_5XX_ERROR);
        case "default" -> errorType = taskContext.referenceType(from, LibraryLocations.DEFAULT_ERROR);
        default -> errorType = taskContext.referenceType(from, LibraryLocations.ERROR,
            Helpers.literalStringType(errorKind), categoriesType);
      }

      // Each failing response contributes one RESULT_FAILURE whose type arguments are the
      // referenced response type and the chosen error type.
      responseTypes.add(taskContext.referenceType(getLocation(context), LibraryLocations.RESULT_FAILURE,
          responseType, errorType));
    }

    // The catch-all failure is appended for every operation, after all per-response members.
    responseTypes.add(getDefaultResponse(context));
    return responseTypes.stream()
                        .collect(Helpers.UNION_COLLECTOR)
                        .orElse(getDefaultResponse(context));
  }

  /**
   * Builds RESULT_FAILURE over HTTP_RESPONSE parameterized with Any and UNEXPECTED_ERROR,
   * independent of any response in the spec; each call creates fresh references from this task's
   * location.
   */
  private WeaveTypeNode getDefaultResponse(CodegenContext context) {
    var taskContext = context.getContext(TaskContext.class);
    // The fallback response type
    WeaveTypeNode responseType = taskContext.referenceType(
        getLocation(context),
        LibraryLocations.HTTP_RESPONSE,
        Helpers.ANY_TYPE
    );
    WeaveTypeNode errorType = taskContext.referenceType(getLocation(context), LibraryLocations.UNEXPECTED_ERROR);
    return taskContext.referenceType(getLocation(context), LibraryLocations.RESULT_FAILURE,
        responseType, errorType);
  }


  @Override
  public String getID() {
    // TranslateOperationResponseTypeTask returns the same id, so only the element type string
    // tells the two tasks apart.
    return this.operation.id();
  }

  @Override
  public String getElementType() {
    return "operation-error-response-type";
  }

  @Override
  public Optional<WeaveTypeNode> handleFailure(CodegenContext context, CodegenFailureException failure) {
    // Unlike the request-type task, this does not consult the configured error handler and offers
    // no substitute type.
    return Optional.empty();
  }


  @Override
  public CodeSourceLocation getLocation(CodegenContext context) {
    // The location is the same for every response of the operation, since the AmfOperation carries
    // only endpoint and operation.
    CcmTranslatorConfig configuration = context.getConfiguration(CcmTranslatorConfig.class);
    return configuration.getCustomizationHandler()
                        .getLocationForErrorResponseType(new AmfOperation(this.endpoint, this.operation));
  }
}
