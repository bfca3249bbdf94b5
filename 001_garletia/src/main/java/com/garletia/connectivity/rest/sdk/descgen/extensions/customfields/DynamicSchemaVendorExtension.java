/*
 * Connects dynamic schema handling to descriptor generation. The API-level apply only stores the
 * AMF API model. The operation-level apply reads the operation's dynamic schemas through the
 * shared loader and passes them, with the stored model, to a processor. The API-level call must
 * run first; otherwise the processor holds a null model when it looks up a schema's operationId.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.customfields;

import com.garletia.amf.loader.ExtensionLoader;
import com.garletia.connectivity.rest.sdk.descgen.ConnectorDescriptorBuilder;
import com.garletia.connectivity.rest.sdk.descgen.CreateMetaDescriptor;
import com.garletia.connectivity.rest.sdk.descgen.InvalidVendorExtension;
import com.garletia.connectivity.rest.sdk.descgen.extensions.VendorExtension;
import com.garletia.connectivity.rest.sdk.descgen.extensions.common.Argument;
import com.garletia.connectivity.rest.sdk.descgen.extensions.common.Expression;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationAdapterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf.AMFAPIModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf.AMFOperationModel;

import org.jetbrains.annotations.VisibleForTesting;

public class DynamicSchemaVendorExtension extends VendorExtension {

    @VisibleForTesting
    final ExtensionLoader loader = new ExtensionLoader(InlineDynamicSchema.class, Request.class, Expression.class, Argument.class);
    private AMFAPIModel apiModel;

    @Override
    public String getDialectUrl() {
        // Classpath resource of the dialect that defines this extension's vocabulary.
        return "/com/garletia/connectivity/rest/sdk/descgen/extensions/customfields/dialect.yaml";
    }

    @Override
    public void apply(AMFAPIModel apiModel, ConnectorDescriptorBuilder connectorDescriptor, CreateMetaDescriptor cmd) throws InvalidVendorExtension {
        this.apiModel = apiModel;
    }

    @Override
    public void apply(AMFOperationModel apiOperationModel, OperationAdapterDescriptor operationAdapterDescriptor, ConnectorDescriptorBuilder connectorDescriptor, CreateMetaDescriptor cmd) throws InvalidVendorExtension {
        final DynamicSchemas dynamicSchemas = DynamicSchemas.from(apiOperationModel, loader);
        // A new processor for each operation keeps its accumulated override parameters from
        // carrying over into other operations.
        DynamicSchemaProcessor dynamicSchemaProcessor = new DynamicSchemaProcessor(apiModel);
        dynamicSchemaProcessor.process(dynamicSchemas, operationAdapterDescriptor);
    }
}
