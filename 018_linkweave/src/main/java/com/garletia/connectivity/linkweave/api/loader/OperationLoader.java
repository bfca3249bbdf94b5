package com.garletia.connectivity.linkweave.api.loader;

import com.garletia.connectivity.linkweave.api.DataWeaveObjectReference;
import com.garletia.connectivity.linkweave.api.DataWeaveReference;
import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.FunctionType;

/**
 * Loads an operation from its DataWeave object: {@code name}, {@code displayName} and the optional
 * {@code instructions}, and from the type of its {@code executor} function the input type (first
 * parameter), the output type (the value of the success result), the error output type and the
 * declared errors. An operation whose success value has {@code items} and {@code nextPage} is
 * paginated.
 */
public abstract class OperationLoader<M extends OperationModel, B extends OperationModel.AbstractOperationBuilder<M, B>>
    extends ModelLoader<M, B, DataWeaveObjectReference> {

  @Override
  protected B configureBuilder(B builder, DataWeaveObjectReference operationObject, @Nullable String name) {
    builder.withName(operationObject.requireProperty("name").asString());
    builder.withDisplayName(operationObject.getProperty("displayName").map(DataWeaveReference::asString)
                                .orElseGet(() -> operationObject.requireProperty("name").asString()));
    operationObject.getProperty("instructions").map(DataWeaveReference::asString).ifPresent(builder::withInstructions);
    builder.withModelReference(operationObject.getPath());
    configureImplementation(builder, operationObject);
    return builder;
  }

  /** Reads the executor of the operation. */
  protected void configureImplementation(B builder, DataWeaveObjectReference operationObject) {
    FunctionType executor = TypeUtils.resolveFunctionType(TypeUtils.requireObjectPropertyType(operationObject.getType(), "executor"));
    ResultWeaveType result = TypeUtils.getOperationResult(executor);
    TypeModel inputType = TypeUtils.inputType(executor);
    TypeModel outputType = result.getSuccessOperationExecutorReturnType();
    configureInputType(builder, inputType);
    configureOutputType(builder, outputType, inputType);
    builder.withErrorOutputType(result.errorOutputType());
    builder.withErrorModels(result.getErrorModelList());
    builder.isPaginated(isPage(outputType.getDataType()));
  }

  protected void configureInputType(B builder, TypeModel inputType) {
    builder.withInputType(inputType);
  }

  protected void configureOutputType(B builder, TypeModel outputType, TypeModel inputType) {
    builder.withOutputType(outputType);
  }

  /** A value with both {@code items} and {@code nextPage} is a page. */
  static boolean isPage(DWType valueType) {
    DWType resolved = TypeUtils.resolveReferenceType(valueType);
    try {
      return TypeUtils.getObjectProperty(resolved, "items").isPresent() && TypeUtils.getObjectProperty(resolved, "nextPage").isPresent();
    } catch (IllegalStateException notAnObject) {
      return false;
    }
  }
}
