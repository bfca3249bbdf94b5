/*
 * Adapts a Provider description to the ValueProvider contract by handing each call to the
 * ModelInterpreter, together with the connection's holder and a ValueProviderModel built from the
 * provider. execute sends first-page requests to executeValueProvider and follow-up page requests
 * to executeValueProviderNextPage, passing the incoming object through unchanged. The model is
 * rebuilt on every call from the provider's name, pagination flag and model reference.
 */
package com.garletia.connectivity.flow.internal.connector;

import com.garletia.connectivity.flow.internal.executables.Provider;
import com.garletia.connectivity.linkweave.api.connector.ValueProvider;
import com.garletia.connectivity.linkweave.api.interpreter.ModelInterpreter;
import com.garletia.connectivity.linkweave.api.interpreter.Page;
import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationResult;
import com.garletia.connectivity.linkweave.api.model.provider.ProvidedValue;
import com.garletia.connectivity.linkweave.api.model.provider.ValueProviderModel;

import org.mule.weave.v2.ts.AnyType;

class FlowValueProvider implements ValueProvider {

    private final ModelInterpreter modelInterpreter;
    private final Provider provider;
    private final FlowConnection connection;

    FlowValueProvider(ModelInterpreter modelInterpreter, Provider provider, FlowConnection connection) {
        this.modelInterpreter = modelInterpreter;
        this.provider = provider;
        this.connection = connection;
    }

    @Override
    public OperationResult<Page<ProvidedValue>> execute(Object parameters, boolean isQueryingNextPage) {
        // When isQueryingNextPage is true, the parameters object is passed on as the data for the
        // next page rather than as input parameters.
        return isQueryingNextPage
                ? executeNextPage(parameters)
                : this.modelInterpreter.executeValueProvider(this.connection.asHolder(), createValueProviderModel(),
                        parameters);
    }

    private OperationResult<Page<ProvidedValue>> executeNextPage(Object nextPageData) {
        return modelInterpreter.executeValueProviderNextPage(connection.asHolder(), createValueProviderModel(),
                nextPageData);
    }

    /**
     * A fresh model is built on each call and nothing is cached. Every type slot is set to
     * AnyType, so this model places no type constraint on the input, the provided values, the
     * display properties or the error output.
     */
    private ValueProviderModel createValueProviderModel() {
        return new ValueProviderModel.Builder()
                .name(provider.getName())
                .isPaginated(provider.isPaginated())
                .withModelReference(provider.getModelReference())
                .inputType(
                        new TypeModel.Builder()
                                .withDataType(new AnyType())
                                .build())
                .providedValueType(
                        new TypeModel.Builder()
                                .withDataType(new AnyType())
                                .build())
                .displayPropertiesType(
                        new TypeModel.Builder()
                                .withDataType(new AnyType())
                                .build())
                .errorOutputType(
                        new TypeModel.Builder()
                                .withDataType(new AnyType())
                                .build())
                .build();
    }
}
