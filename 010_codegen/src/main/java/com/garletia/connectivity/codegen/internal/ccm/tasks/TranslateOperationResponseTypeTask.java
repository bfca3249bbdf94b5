/*
 * Builds the success half of an operation's result type. It keeps the responses the customization
 * handler classes as successful and queues one TranslateSpecificOperationResponseTypeTask per
 * response on the shared TaskContext. It returns the union of references to those tasks'
 * locations. All child tasks are added before any reference is created, and every reference is
 * made from this task's location, which depends only on the endpoint and operation.
 */
package com.garletia.connectivity.codegen.internal.ccm.tasks;

import amf.apicontract.client.platform.model.domain.EndPoint;
import amf.apicontract.client.platform.model.domain.Operation;

import com.garletia.connectivity.codegen.api.ccm.config.AmfOperation;
import com.garletia.connectivity.codegen.api.ccm.config.CcmTranslatorConfig;
import com.garletia.connectivity.codegen.api.config.TranslatorConfig;
import com.garletia.connectivity.codegen.internal.Helpers;
import com.garletia.connectivity.codegen.internal.contexts.CodegenContext;
import com.garletia.connectivity.codegen.internal.contexts.TaskContext;
import com.garletia.connectivity.codegen.internal.errors.CodegenFailureException;
import com.garletia.connectivity.codegen.internal.tasks.CodegenTask;
import com.garletia.connectivity.linkweave.api.model.CodeSourceLocation;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.mule.weave.v2.parser.ast.types.WeaveTypeNode;

/**
 * Translates the response sub-types of an operation.
 */
public class TranslateOperationResponseTypeTask implements CodegenTask<WeaveTypeNode> {

  private final EndPoint endpoint;
  private final Operation operation;

  public TranslateOperationResponseTypeTask(EndPoint endpoint, Operation operation) {
    this.endpoint = endpoint;
    this.operation = operation;

  }

  @Override
  public Set<Class<? extends TranslatorConfig<?, ?, ?>>> getRequiredConfigurations() {
    return Set.of(CcmTranslatorConfig.class);
  }

  @Override
  public WeaveTypeNode doTranslate(CodegenContext context) {
    // The filter is the same isSuccessfulResponse check, with a null request, that
    // TranslateOperationErrorResponseTypeTask uses to skip responses. toList materializes the
    // tasks so the same instances are both registered and referenced.
    List<TranslateSpecificOperationResponseTypeTask> responseTypeTasks = this.operation
        .responses()
        .stream()
        .filter(response -> context.getConfiguration(CcmTranslatorConfig.class)
                                   .getCustomizationHandler()
                                   .isSuccessfulResponse(
                                          new AmfOperation(this.endpoint, this.operation, null, response)
                                   )
        )
        .map(response -> new TranslateSpecificOperationResponseTypeTask(endpoint, this.operation, response))
        .toList();
    TaskContext taskContext = context.getContext(TaskContext.class);
    responseTypeTasks.forEach(taskContext::addTask);
    // If the handler accepts 200 and 201 but not 404, the result is a union of two references and
    // 404 is left to the error-response task; Any is the fallback when the collector returns an
    // empty Optional.
    return responseTypeTasks
        .stream()
        .map(task -> taskContext.referenceType(getLocation(context), task.getLocation(context)))
        .collect(Helpers.UNION_COLLECTOR)
        .orElse(Helpers.ANY_TYPE);
  }

  @Override
  public String getID() {
    // Shared with the error-response task; the element type string distinguishes the two.
    return this.operation.id();
  }

  @Override
  public String getElementType() {
    return "operation-response-type";
  }

  @Override
  public Optional<WeaveTypeNode> handleFailure(CodegenContext context, CodegenFailureException failure) {
    // No substitute type is offered and the configured error handler is not consulted on failure.
    return Optional.empty();
  }


  @Override
  public CodeSourceLocation getLocation(CodegenContext context) {
    return context.getConfiguration(CcmTranslatorConfig.class)
                  .getCustomizationHandler()
                  .getLocationForSuccessfulResponseType(
                      new AmfOperation(this.endpoint, this.operation)
                  );
  }
}
