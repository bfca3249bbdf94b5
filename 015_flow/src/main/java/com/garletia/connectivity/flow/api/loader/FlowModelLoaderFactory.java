/*
 * Wires the flow connector loader together: each call to create builds a fresh set of loaders and
 * passes them to FlowConnectorLoader. The single TestConnectionLoaderImpl instance serves both the
 * connector-level test connection and the connection-provider loader. The raw ModelLoader casts
 * fit the shared implementations to the parameter types the flow loaders declare, so their type
 * arguments are not checked at compile time.
 */
package com.garletia.connectivity.flow.api.loader;

import com.garletia.connectivity.flow.api.model.FlowConnectorModel;
import com.garletia.connectivity.linkweave.api.loader.LanguageLoaderFactory;
import com.garletia.connectivity.linkweave.api.loader.ModelLoader;
import com.garletia.connectivity.linkweave.api.loader.impl.MetadataProviderLoaderImpl;
import com.garletia.connectivity.linkweave.api.loader.impl.TestConnectionLoaderImpl;
import com.garletia.connectivity.linkweave.api.loader.impl.TriggerLoaderImpl;
import com.garletia.connectivity.linkweave.api.loader.impl.ValueProviderLoaderImpl;

public class FlowModelLoaderFactory implements LanguageLoaderFactory<FlowConnectorModel, FlowConnectorModel.Builder> {

  @Override
  public FlowConnectorLoader create() {
    FlowOperationLoader operationLoader = new FlowOperationLoader();
    TriggerLoaderImpl triggerLoader = new TriggerLoaderImpl();
    TestConnectionLoaderImpl testConnectionLoader = new TestConnectionLoaderImpl();
    // The connection-provider loader reuses the same test-connection loader that is passed to
    // FlowConnectorLoader below.
    FlowConnectionProviderLoader connectionProviderLoader = new FlowConnectionProviderLoader((ModelLoader) testConnectionLoader);
    ValueProviderLoaderImpl valueProviderLoader = new ValueProviderLoaderImpl();
    MetadataProviderLoaderImpl metadataProviderLoader = new MetadataProviderLoaderImpl();
    return new FlowConnectorLoader(connectionProviderLoader, operationLoader, (ModelLoader) triggerLoader,
                                   (ModelLoader) testConnectionLoader, (ModelLoader) valueProviderLoader,
                                   (ModelLoader) metadataProviderLoader);
  }

}
