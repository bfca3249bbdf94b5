/*
 * Runs a metadata provider through the model interpreter and returns a DataWeave type. Each
 * execute call builds a fresh MetadataProviderModel from the provider's name and model reference,
 * and resolves the connection holder again.
 */
package com.garletia.connectivity.flow.internal.connector;

import com.garletia.connectivity.flow.internal.executables.Provider;
import com.garletia.connectivity.linkweave.api.connector.MetadataProvider;
import com.garletia.connectivity.linkweave.api.interpreter.ModelInterpreter;
import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationResult;
import com.garletia.connectivity.linkweave.api.model.provider.MetadataProviderModel;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.ts.AnyType;

class FlowMetadataProvider implements MetadataProvider {

  private final ModelInterpreter modelInterpreter;
  private final Provider provider;
  private final FlowConnection connection;

  FlowMetadataProvider(ModelInterpreter modelInterpreter, Provider provider, FlowConnection connection) {
    this.modelInterpreter = modelInterpreter;
    this.provider = provider;
    this.connection = connection;
  }

  @Override
  public OperationResult<DWType> execute(Object parameters) {
    return modelInterpreter.executeMetadataProvider(connection.asHolder(), createMetadataProviderModel(), parameters);
  }

  /**
   * Both the input type and the error output type are AnyType, so the model puts no type
   * constraint on parameters or error payloads. Only the name and the model reference come from
   * the provider.
   */
  private MetadataProviderModel createMetadataProviderModel() {
    return new MetadataProviderModel.Builder()
        .name(provider.getName())
        .withModelReference(provider.getModelReference())
        .inputType(new TypeModel.Builder()
            .withDataType(new AnyType())
            .build())
        .errorOutputType(new TypeModel.Builder()
            .withDataType(new AnyType())
            .build())
        .build();
  }
}
