package com.garletia.connectivity.linkweave.api.loader;

import com.garletia.connectivity.linkweave.api.model.Model;

import org.jspecify.annotations.Nullable;

/**
 * Loads one model from a DataWeave value: a new builder is created, configured from the value and
 * built.
 *
 * @param <M> the model loaded
 * @param <B> the builder of the model
 * @param <R> the reference to the DataWeave value read
 */
public abstract class ModelLoader<M extends Model, B extends Model.Builder<M, B>, R> {

  public M loadModel(R reference, @Nullable String name) {
    return loadModel(reference, name, null);
  }

  /**
   * @param extraData data the caller supplies beside the DataWeave value, for loaders that need it
   */
  public M loadModel(R reference, @Nullable String name, @Nullable Object extraData) {
    return configureBuilder(createBuilder(), reference, name, extraData).build();
  }

  protected abstract B createBuilder();

  /**
   * Sets on the builder what the DataWeave value holds. Loaders override this form, or the one
   * taking extra data.
   */
  protected B configureBuilder(B builder, R reference, @Nullable String name) {
    throw new UnsupportedOperationException(getClass().getName() + " does not load models without extra data");
  }

  protected B configureBuilder(B builder, R reference, @Nullable String name, @Nullable Object extraData) {
    return configureBuilder(builder, reference, name);
  }
}
