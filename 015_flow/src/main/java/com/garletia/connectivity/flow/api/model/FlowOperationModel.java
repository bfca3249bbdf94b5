/*
 * Extends the shared operation model with an optional batch setting, plus a builder that produces
 * this subtype. The builder hands its collected fields to the constructor, which passes all but
 * the batch to the parent. getVersions narrows the parent's version map so callers get
 * FlowOperationModel values without casting.
 */
package com.garletia.connectivity.flow.api.model;

import com.garletia.connectivity.flow.api.model.batch.BatchModel;
import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel;
import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.operation.ErrorModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;
import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;

import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.TreeMap;

import org.jspecify.annotations.Nullable;

public class FlowOperationModel extends OperationModel {

  /**
   * Null when the operation has no batch configuration; the builder leaves it null unless
   * withBatch is called.
   */
  private final @Nullable BatchModel batch;

  protected FlowOperationModel(final String name,
                               final String displayName,
                               final @Nullable String instructions,
                               final TypeModel outputType,
                               final TypeModel errorOutputType,
                               final TypeModel inputType,
                               final boolean isPaginated,
                               final @Nullable String modelReference,
                               final @Nullable Map<ObjectFieldSelector, ExecutableComponentModel.ProviderReferences> inputResolvedProviders,
                               final @Nullable Map<ObjectFieldSelector, ExecutableComponentModel.ProviderReferences> outputResolvedProviders,
                               final @Nullable List<ErrorModel> errorModels,
                               final NavigableMap<Integer, FlowOperationModel> versions,
                               final boolean base,
                               final @Nullable BatchModel batch) {
    super(name,
          displayName,
          instructions,
          outputType,
          errorOutputType,
          inputType,
          isPaginated,
          modelReference,
          inputResolvedProviders,
          outputResolvedProviders,
          errorModels,
          versions,
          base);
    this.batch = batch;
  }

  public @Nullable BatchModel getBatch() {
    return batch;
  }

  /**
   * Unchecked cast that relies on the parent returning the map the constructor received, which is
   * typed with FlowOperationModel values.
   */
  @Override
  public NavigableMap<Integer, FlowOperationModel> getVersions() {
    return (NavigableMap<Integer, FlowOperationModel>) super.getVersions();
  }

  /**
   * Inherits the common operation fields from AbstractOperationBuilder and adds only the batch.
   */
  public static class Builder extends AbstractOperationBuilder<FlowOperationModel, FlowOperationModel.Builder> {

    private @Nullable BatchModel batch;

    public FlowOperationModel.Builder withBatch(final BatchModel batch) {
      this.batch = batch;
      return this;
    }

    @Override
    protected FlowOperationModel createInstance() {
      // Name, display name and the three type models are required and fail fast with a
      // NullPointerException naming the field. Versions default to an empty TreeMap so the model
      // always receives a navigable map. modelReference, the resolved provider maps, error models
      // and batch may stay null.
      return new FlowOperationModel(
                                    Objects.requireNonNull(name, "name"),
                                    Objects.requireNonNull(displayName, "displayName"),
                                    instructions,
                                    Objects.requireNonNull(outputType, "outputType"),
                                    Objects.requireNonNull(errorOutputType, "errorOutputType"),
                                    Objects.requireNonNull(inputType, "inputType"),
                                    isPaginated,
                                    modelReference,
                                    resolvedInputProviders,
                                    resolvedOutputProviders,
                                    errorModels,
                                    Objects.requireNonNullElse(versions, new TreeMap<>()),
                                    base,
                                    batch);
    }

    /**
     * Returns this builder typed as the subclass, so inherited with-methods keep chaining without
     * casts.
     */
    @Override
    protected FlowOperationModel.Builder getThis() {
      return this;
    }
  }


}
