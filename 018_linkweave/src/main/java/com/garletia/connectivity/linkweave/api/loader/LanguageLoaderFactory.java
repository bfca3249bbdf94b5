package com.garletia.connectivity.linkweave.api.loader;

import com.garletia.connectivity.linkweave.api.DataWeaveObjectReference;
import com.garletia.connectivity.linkweave.api.model.ConnectorModel;

/**
 * Wires the loaders of one connector language and returns its connector loader.
 */
public interface LanguageLoaderFactory<M extends ConnectorModel, B extends ConnectorModel.Builder<M, B>> {

  ConnectorLoader<M, B, DataWeaveObjectReference> create();
}
