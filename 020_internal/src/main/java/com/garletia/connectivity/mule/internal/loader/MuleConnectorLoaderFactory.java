/*
 * Assembles a MuleConnectorLoader from the Mule connection, operation and trigger loaders, plus
 * the library implementations for test connections, value providers and metadata providers. Each
 * create call builds a fresh set of loaders.
 */
package com.garletia.connectivity.mule.internal.loader;

import com.garletia.connectivity.linkweave.api.loader.LanguageLoaderFactory;
import com.garletia.connectivity.linkweave.api.loader.impl.MetadataProviderLoaderImpl;
import com.garletia.connectivity.linkweave.api.loader.impl.TestConnectionLoaderImpl;
import com.garletia.connectivity.linkweave.api.loader.impl.ValueProviderLoaderImpl;
import com.garletia.connectivity.mule.internal.model.MuleConnectorModel;

public class MuleConnectorLoaderFactory
    implements LanguageLoaderFactory<MuleConnectorModel, MuleConnectorModel.Builder> {

  @Override
  public MuleConnectorLoader create() {
    // One test connection loader is shared by the connection provider loader and the connector
    // loader, so per-connection validate and connector-level testConnection use the same instance.
    var testConnectionLoader = new TestConnectionLoaderImpl();
    return new MuleConnectorLoader(new MuleConnectionProviderLoader(testConnectionLoader),
                                   testConnectionLoader, new MuleOperationLoader(), new MuleTriggerLoader(),
                                   new ValueProviderLoaderImpl(), new MetadataProviderLoaderImpl());
  }
}
