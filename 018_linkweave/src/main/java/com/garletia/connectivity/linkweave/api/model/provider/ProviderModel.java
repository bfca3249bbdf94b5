/*
 * Provides the shared base for value and metadata providers: a required name, input type and error
 * output type on top of the model reference held by Model. ProviderBuilder collects these through
 * chained setters. Each concrete builder's createInstance passes them to a subclass constructor,
 * which calls this one to reject nulls.
 */
package com.garletia.connectivity.linkweave.api.model.provider;

import com.garletia.connectivity.linkweave.api.model.Model;
import com.garletia.connectivity.linkweave.api.model.TypeModel;

import java.util.Objects;

import org.jspecify.annotations.Nullable;

/**
 * What value and metadata providers have in common: a name, the type of their input and the
 * type of their error output.
 */
public abstract class ProviderModel extends Model {

  private static final long serialVersionUID = 1L;

  protected final String name;
  protected final TypeModel inputType;
  protected final TypeModel errorOutputType;

  protected ProviderModel(String name, TypeModel inputType, TypeModel errorOutputType, @Nullable String modelReference) {
    super(modelReference);
    // Null checks happen here, not in the builder, so an unset builder field surfaces as a
    // NullPointerException naming it when the model is built.
    this.name = Objects.requireNonNull(name, "name");
    this.inputType = Objects.requireNonNull(inputType, "inputType");
    this.errorOutputType = Objects.requireNonNull(errorOutputType, "errorOutputType");
  }

  public String getName() {
    return name;
  }

  public TypeModel getInputType() {
    return inputType;
  }

  public TypeModel getErrorOutputType() {
    return errorOutputType;
  }

  @Override
  public String toString() {
    // The simple class name tells value and metadata providers apart, e.g.
    // "ValueProviderModel{name='x', modelReference='null'}".
    return getClass().getSimpleName() + "{name='" + name + "', modelReference='" + modelReference + "'}";
  }

  /**
   * @param <M> the model built
   * @param <B> the concrete builder
   */
  public abstract static class ProviderBuilder<M extends ProviderModel, B extends ProviderBuilder<M, B>> extends Model.Builder<M, B> {

    /**
     * These fields stay null until set and are read directly by subclass builders in
     * createInstance.
     */
    protected @Nullable String name;
    protected @Nullable TypeModel inputType;
    protected @Nullable TypeModel errorOutputType;

    public B name(String name) {
      this.name = name;
      // getThis returns the concrete builder, so the chain keeps the subclass type and its own
      // setters.
      return getThis();
    }

    public B inputType(TypeModel inputType) {
      this.inputType = inputType;
      return getThis();
    }

    public B errorOutputType(TypeModel errorOutputType) {
      this.errorOutputType = errorOutputType;
      return getThis();
    }
  }
}
