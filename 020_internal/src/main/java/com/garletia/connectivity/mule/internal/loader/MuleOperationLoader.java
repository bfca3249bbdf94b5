/*
 * Supplies the operation-specific hooks to OperationLoader: a plain OperationModel builder and the
 * steps that store the input and output types. Besides storing each type, these steps record the
 * context-variable providers that ContextVariablesResolver derives from the types' data types.
 */
package com.garletia.connectivity.mule.internal.loader;

import com.garletia.connectivity.linkweave.api.loader.ContextVariablesResolver;
import com.garletia.connectivity.linkweave.api.loader.OperationLoader;
import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;

public class MuleOperationLoader
    extends OperationLoader<OperationModel, OperationModel.Builder> {

  @Override
  protected OperationModel.Builder createBuilder() {
    return new OperationModel.Builder();
  }

  @Override
  protected void configureInputType(OperationModel.Builder builder, TypeModel inputType) {
    builder.withInputType(inputType);
    // Input providers are resolved from the input data type alone.
    builder.resolvedInputProviders(ContextVariablesResolver.resolveContextVariablesOnInput(inputType.getDataType()));
  }

  @Override
  protected void configureOutputType(OperationModel.Builder builder, TypeModel outputType, TypeModel inputType) {
    builder.withOutputType(outputType);
    // Output providers are resolved from the output data type together with the input data type,
    // which is why this hook also receives inputType.
    builder.resolvedOutputProviders(ContextVariablesResolver.resolveContextVariablesOnOutput(outputType.getDataType(),
                                                                                             inputType.getDataType()));
  }

}
