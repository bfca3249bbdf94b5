package com.garletia.connectivity.linkweave.api.loader;

import com.garletia.connectivity.linkweave.api.model.ConnectorModel;

/**
 * Loads a connector model: the root loader a {@link LanguageModelLoader} starts from.
 */
public abstract class ConnectorLoader<M extends ConnectorModel, B extends ConnectorModel.Builder<M, B>, R>
    extends ModelLoader<M, B, R> {
}
