package com.garletia.connectivity.rest.sdk.descgen.extensions.capabilities;

import com.garletia.amf.loader.ExtensionLoader;
import com.garletia.connectivity.rest.sdk.descgen.ConnectorDescriptorBuilder;
import com.garletia.connectivity.rest.sdk.descgen.CreateMetaDescriptor;
import com.garletia.connectivity.rest.sdk.descgen.extensions.VendorExtension;
import com.garletia.connectivity.rest.sdk.descgen.extensions.capabilities.data.Capabilities;
import com.garletia.connectivity.rest.sdk.descgen.extensions.capabilities.data.CapabilitiesExtender;
import com.garletia.connectivity.rest.sdk.descgen.extensions.capabilities.data.TestConnection;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.TestConnectionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf.AMFAPIModel;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;

// TODO Interface tests
public class CapabilitiesVendorExtension extends VendorExtension {

  @Override
  public String getDialectUrl() {
    // A resource path on the classpath rather than a remote URL.
    return "/com/garletia/connectivity/rest/sdk/descgen/extensions/capabilities/dialect.yaml";
  }

  @Override
  public void apply(AMFAPIModel apiModel,
                    @NotNull ConnectorDescriptorBuilder connectorDescriptor,
                    CreateMetaDescriptor cmd) {
    // The test connection is set only when the capabilities block names an operation id and that
    // id resolves to an operation. Otherwise the descriptor is left untouched.
    loadTestConnection(apiModel)
        .ifPresent(connectorDescriptor::setTestConnection);
  }

  /**
   * The cast requires an AMFAPIModel, and any other APIModel throws ClassCastException. Only path
   * and HTTP method are filled. The other four descriptor fields stay null.
   */
  private Optional<TestConnectionDescriptor> loadTestConnection(APIModel apiModel) {
    // TODO Maybe it's better to delegate on AMFAPIModel.findOperation directly? The extension should know the provider in order to work
    //  properly, but that logic is not hard to manage in the provider.
    return getTestConnectionOperationId((AMFAPIModel) apiModel)
        .flatMap(testOperationId -> apiModel.findOperation(testOperationId)
            // TODO Does it makes sense to add statusCode, adapterClass, argumentName, isReadOnly (at least)?
            //  ArgumentName: Should be one argument that is detected already. A bit of validation will have to be added as well here to check if only one is informed.
            //  Everything else comes from expressions, and I don't see how we could fit them.
            .map(o -> new TestConnectionDescriptor(o.getPath(), o.getHttpMethod(), null, null, null, null))
        );
  }

  private Optional<String> getTestConnectionOperationId(AMFAPIModel apiModel) {
    // Both mapped classes are registered so the nested TestConnection node can be built inside
    // Capabilities.
    CapabilitiesExtender extended = new ExtensionLoader(Capabilities.class, TestConnection.class)
        .extend(apiModel.graph(), CapabilitiesExtender.class);

    // A missing capabilities block or a missing testConnection entry gives an empty result.
    return extended.getCapabilities()
        .flatMap(Capabilities::getTestConnection)
        .map(TestConnection::getOperationId);
  }
}
