package com.garletia.connectivity.linkweave.api.model;

import java.io.Serializable;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

/**
 * Base of every model read from DataWeave: it keeps the model reference, the path of the
 * DataWeave value the model was loaded from (e.g. {@code a::b::Connector::connector.operations.get}).
 */
public abstract class Model implements Serializable {

  private static final long serialVersionUID = 1L;

  protected final @Nullable String modelReference;

  protected Model(@Nullable String modelReference) {
    this.modelReference = modelReference;
  }

  public Optional<String> getModelReference() {
    return Optional.ofNullable(modelReference);
  }

  /** Where in DataWeave code the model was read from. */
  public Optional<CodeSourceLocation> getSourceLocation() {
    return getModelReference().map(CodeSourceLocation::from);
  }

  /**
   * Base of the model builders.
   *
   * @param <M> the model built
   * @param <B> the concrete builder, returned by the {@code with} methods
   */
  public abstract static class Builder<M extends Model, B extends Builder<M, B>> {

    protected @Nullable String modelReference;

    public B withModelReference(@Nullable String modelReference) {
      this.modelReference = modelReference;
      return getThis();
    }

    protected abstract B getThis();

    protected abstract M createInstance();

    public M build() throws IllegalStateException {
      return createInstance();
    }
  }
}
