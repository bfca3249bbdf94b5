package com.garletia.connectivity.codegen.api.config;

import com.garletia.connectivity.codegen.internal.errors.CodegenErrorHandler;

import org.jspecify.annotations.Nullable;

/**
 * Common configuration model for components on a connector to be translated into a given Platform.
 *
 * @param <O> Operation Model
 * @param <C> Connection Model
 * @param <T> Shapes Model
 */
public interface TranslatorConfig<O, C, T> {

  /**
   * Generates the Operation Name. Example, update-item
   *
   * @param operationModel Operation to get the name for.
   * @return Name of the operation
   */
  String getOperationName(O operationModel);

  /**
   * Generates the Operation Display Name.  Example, Update Item
   *
   * @param operationModel Operation to get the name for.
   * @return Display Name of the operation
   */
  String getOperationDisplayName(O operationModel);


  /**
   * Generates the Operation Instructions.
   *
   * @param operationModel Operation to get the instructions for.
   * @return Instructions of the operation. Defaults to __null__
   */
  @Nullable
  default String getOperationInstructions(O operationModel) {
    // Null means no instructions for the operation; callers must check before use.
    return null;
  }

  /**
   * Generates the Connection Name.
   *
   * @param connectionProviderModel ConnectionProvider to get the name for.
   * @return Name of the connection
   */
  String getConnectionName(C connectionProviderModel);

  /**
   * Error handler used during code generation. Defaults to a handler with only default behaviour.
   *
   * @return {@link CodegenErrorHandler}
   */
  default CodegenErrorHandler<O, C, T> getErrorHandler() {
    // A new anonymous handler is built on every call, so two calls never return the same instance;
    // fetch it once if identity matters.
    return new CodegenErrorHandler<>() {};
  }

  /**
   * Customization handler for operations and auxiliary components having to do with operations.
   *
   * @return {@link CustomizationHandler}
   */
  CustomizationHandler<O, C, T> getCustomizationHandler();
}
