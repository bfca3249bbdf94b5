/*
 * Hooks that decide what happens when generating a piece of code fails, typed by an operation
 * model O, a connection model C and a data type T. Every default except the connection hook
 * rethrows the given failure, so generation stops unless an implementation overrides the hook to
 * return a replacement node or an empty result.
 */
package com.garletia.connectivity.codegen.internal.errors;

import com.garletia.connectivity.codegen.internal.tasks.CodegenTask;

import java.util.Optional;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.types.WeaveTypeNode;

public interface CodegenErrorHandler<O, C, T> {

  default Optional<AstNode> onOperationError(CodegenFailureException error, O operationModel) {
    throw error;
  }

  default Optional<AstNode> onConnectionError(CodegenFailureException error, C connectionModel) {
    // Connection failures are the only ones not rethrown by default; an empty result is returned
    // instead.
    return Optional.empty();
  }

  default Optional<AstNode> onTestConnectionError(CodegenFailureException error, O operationModel) {
    throw error;
  }

  default Optional<AstNode> onConnectorError(CodegenFailureException error) {
    throw error;
  }

  default Optional<WeaveTypeNode> onDataTypeError(CodegenFailureException error, @Nullable T dataType) {
    throw error;
  }

  default Optional<WeaveTypeNode> onOperationRequestType(CodegenFailureException error, O operationModel) {
    throw error;
  }

  default Optional<WeaveTypeNode> onOperationResponseType(CodegenFailureException error, O operationModel) {
    throw error;
  }

  /**
   * Unlike the other hooks this returns a bare AstNode, so an override must either supply a node
   * or throw.
   */
  default AstNode onInvalidSkip(CodegenFailureException error, CodegenTask<?> failedTask, CodegenTask<?> requiredFrom) {
    throw error;
  }
}
