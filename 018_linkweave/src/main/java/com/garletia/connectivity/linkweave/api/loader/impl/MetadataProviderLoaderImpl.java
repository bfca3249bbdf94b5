/*
 * Builds a MetadataProviderModel from a DataWeave reference by handing the whole configuration to
 * ProviderLoaderSupport.configure. That call sets the name, the model reference, the input type
 * from the first type argument and the executor's error output type.
 */
package com.garletia.connectivity.linkweave.api.loader.impl;

import com.garletia.connectivity.linkweave.api.DataWeaveReference;
import com.garletia.connectivity.linkweave.api.loader.ModelLoader;
import com.garletia.connectivity.linkweave.api.model.provider.MetadataProviderModel;

import org.jspecify.annotations.Nullable;

/**
 * Loads a metadata provider: its input type is the type argument of its declaration.
 */
public class MetadataProviderLoaderImpl extends ModelLoader<MetadataProviderModel, MetadataProviderModel.Builder, DataWeaveReference<?>> {

  @Override
  protected MetadataProviderModel.Builder createBuilder() {
    return new MetadataProviderModel.Builder();
  }

  @Override
  protected MetadataProviderModel.Builder configureBuilder(MetadataProviderModel.Builder builder, DataWeaveReference<?> provider,
                                                           @Nullable String name) {
    // A null name or a missing type argument fails inside this call.
    return ProviderLoaderSupport.configure(builder, provider, name);
  }
}
