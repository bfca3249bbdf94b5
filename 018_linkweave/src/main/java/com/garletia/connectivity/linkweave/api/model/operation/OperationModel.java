/*
 * Describes a connector operation as an ExecutableComponentModel built through a fluent builder.
 * Builder.createInstance checks the required fields, fills in an empty version map when none was
 * set, and passes everything to the protected constructor, which hands it unchanged to the
 * superclass. AbstractOperationBuilder lets subclasses reuse the same builder chain for their own
 * operation types.
 */
package com.garletia.connectivity.linkweave.api.model.operation;

import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel;
import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;

import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.TreeMap;

import org.jspecify.annotations.Nullable;

/**
 * An operation of a connector.
 */
public class OperationModel extends ExecutableComponentModel<OperationModel> {

  private static final long serialVersionUID = 1L;

  /**
   * Protected so that instances come from a builder or a subclass; every argument goes straight to
   * the superclass constructor.
   */
  protected OperationModel(String name, String displayName, @Nullable String instructions, TypeModel outputType,
                           TypeModel errorOutputType, TypeModel inputType, boolean isPaginated, @Nullable String modelReference,
                           @Nullable Map<ObjectFieldSelector, ProviderReferences> inputResolvedProviders,
                           @Nullable Map<ObjectFieldSelector, ProviderReferences> outputResolvedProviders,
                           @Nullable List<ErrorModel> errorModels, NavigableMap<Integer, ? extends OperationModel> versions,
                           boolean base) {
    super(name, displayName, instructions, outputType, errorOutputType, inputType, isPaginated, modelReference,
          inputResolvedProviders, outputResolvedProviders, errorModels, versions, base);
  }

  /**
   * Each call returns a fresh builder, so settings never leak between builds.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Raw, so that subclasses can narrow it to their own version type.
   */
  @Override
  @SuppressWarnings("rawtypes")
  public NavigableMap getVersions() {
    // Returns the superclass map unchanged; only the declared type is widened.
    return super.getVersions();
  }

  /**
   * M is the model built and B the concrete builder, so inherited setters return B and chained
   * calls keep the subclass type.
   */
  public abstract static class AbstractOperationBuilder<M extends OperationModel, B extends AbstractOperationBuilder<M, B>>
      extends ExecutableComponentBuilder<M, B> {
  }

  public static class Builder extends AbstractOperationBuilder<OperationModel, Builder> {

    @Override
    protected Builder getThis() {
      return this;
    }

    @Override
    protected OperationModel createInstance() {
      // Name, display name and the output, error output and input types must be set, or a
      // NullPointerException names the missing one. Instructions, the model reference, the
      // resolved providers and the error models pass through even when null. When no versions were
      // set, a new empty TreeMap is used, so each model gets its own map.
      return new OperationModel(Objects.requireNonNull(name, "name"), Objects.requireNonNull(displayName, "displayName"),
                                instructions, Objects.requireNonNull(outputType, "outputType"),
                                Objects.requireNonNull(errorOutputType, "errorOutputType"),
                                Objects.requireNonNull(inputType, "inputType"), isPaginated, modelReference,
                                resolvedInputProviders, resolvedOutputProviders, errorModels,
                                Objects.requireNonNullElse(versions, new TreeMap<>()), base);
    }
  }
}
