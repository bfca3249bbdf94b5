/*
 * Fans one operation out into three follow-up tasks that translate its request, response and
 * error-response types, and itself only yields `true`. doTranslate takes the shared TaskContext
 * and queues the request task with the operation's first request. It then queues the response and
 * error-response tasks for the same endpoint and operation. No location is attached and no
 * substitute result is offered on failure.
 */
package com.garletia.connectivity.codegen.internal.ccm.tasks;

import amf.apicontract.client.platform.model.domain.EndPoint;
import amf.apicontract.client.platform.model.domain.Operation;
import amf.apicontract.client.platform.model.domain.Request;

import com.garletia.connectivity.codegen.api.ccm.config.CcmTranslatorConfig;
import com.garletia.connectivity.codegen.api.config.TranslatorConfig;
import com.garletia.connectivity.codegen.internal.contexts.CodegenContext;
import com.garletia.connectivity.codegen.internal.contexts.TaskContext;
import com.garletia.connectivity.codegen.internal.errors.CodegenFailureException;
import com.garletia.connectivity.codegen.internal.tasks.CodegenTask;
import com.garletia.connectivity.linkweave.api.model.CodeSourceLocation;

import java.util.Optional;
import java.util.Set;

import org.jspecify.annotations.Nullable;

/**
 * A {@link CodegenTask} which schedules the translation of the request, response and error response
 * types of an AMF {@link Operation}.
 */
public class TranslateOperationTypeTask
    implements CodegenTask<Boolean> {

  private final EndPoint endpoint;

  private final Operation operation;

  /**
   * Constructor.
   *
   * @param endpoint The REST endpoint to translate.
   * @param operation The operation to translate.
   */
  public TranslateOperationTypeTask(EndPoint endpoint, Operation operation) {
    this.endpoint = endpoint;
    this.operation = operation;
  }

  @Override
  public Set<Class<? extends TranslatorConfig<?, ?, ?>>> getRequiredConfigurations() {
    return Set.of(CcmTranslatorConfig.class);
  }

  @Override
  public Boolean doTranslate(CodegenContext context) {
    TaskContext taskContext = context.getContext(TaskContext.class);
    // Only the first request of the operation is used.
    Request request = operation.requests().stream().findFirst().orElse(null);
    // When the operation declares no requests, `request` is null here and is handed to the request
    // task as is.
    taskContext.addTask(new TranslateOperationRequestTypeTask(endpoint, operation, request));
    taskContext.addTask(new TranslateOperationResponseTypeTask(endpoint, operation));
    taskContext.addTask(new TranslateOperationErrorResponseTypeTask(endpoint, operation));
    return true;
  }

  @Override
  public String getID() {
    // Joins the method and the path value with one space, so a `get` on `/users` gives the ID "get
    // /users"; two operations share an ID only if both values match.
    return operation.method().value() + " " + endpoint.path().value();
  }

  @Override
  public String getElementType() {
    return "operation-type";
  }

  @Override
  public Optional<Boolean> handleFailure(CodegenContext context, CodegenFailureException failure) {
    // An empty Optional means this task supplies no substitute result when translation fails.
    return Optional.empty();
  }

  @Override
  public @Nullable CodeSourceLocation getLocation(CodegenContext context) {
    // This task emits no type of its own, so it has no source location.
    return null;
  }
}
