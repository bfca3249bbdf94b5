/*
 * Supplies the trigger-specific hooks to TriggerLoader and matches MuleOperationLoader step for
 * step, only with TriggerModel builders. Each type hook stores the type and the context-variable
 * providers that ContextVariablesResolver derives from its data type.
 */
package com.garletia.connectivity.mule.internal.loader;

import com.garletia.connectivity.linkweave.api.loader.ContextVariablesResolver;
import com.garletia.connectivity.linkweave.api.loader.TriggerLoader;
import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerModel;

public class MuleTriggerLoader
    extends TriggerLoader<TriggerModel, TriggerModel.Builder> {

  @Override
  protected TriggerModel.Builder createBuilder() {
    return new TriggerModel.Builder();
  }

  @Override
  protected void configureInputType(TriggerModel.Builder builder, TypeModel inputType) {
    builder.withInputType(inputType);
    // Input providers are resolved from the input data type alone.
    builder.resolvedInputProviders(ContextVariablesResolver.resolveContextVariablesOnInput(inputType.getDataType()));
  }

  @Override
  protected void configureOutputType(TriggerModel.Builder builder, TypeModel outputType, TypeModel inputType) {
    builder.withOutputType(outputType);
    // Output providers also depend on the input data type, so the input type is passed alongside
    // the output type.
    builder.resolvedOutputProviders(ContextVariablesResolver.resolveContextVariablesOnOutput(outputType.getDataType(),
                                                                                             inputType.getDataType()));
  }

}
