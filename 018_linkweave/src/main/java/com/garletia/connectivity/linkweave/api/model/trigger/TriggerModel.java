/*
 * Describes a connector trigger as an ExecutableComponentModel with an optional order string. The
 * fluent builder checks the required fields, defaults the version map to an empty TreeMap, and
 * passes everything to the protected constructor. That constructor hands all but the order to the
 * superclass. getVersions reads the inherited version map back with TriggerModel values.
 */
package com.garletia.connectivity.linkweave.api.model.trigger;

import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel;
import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.operation.ErrorModel;
import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;

import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.TreeMap;

import org.jspecify.annotations.Nullable;

/**
 * A trigger of a connector: an operation polled over a watermark, with the order (ASC or DESC) in
 * which its items come.
 */
public class TriggerModel extends ExecutableComponentModel<TriggerModel> {

  private static final long serialVersionUID = 1L;

  /**
   * May be null when no order was set.
   */
  private final @Nullable String order;

  /**
   * Versions must map to TriggerModel or a subtype, which is what lets getVersions narrow its
   * result.
   */
  protected TriggerModel(String name, String displayName, @Nullable String instructions, TypeModel outputType,
                         TypeModel errorOutputType, TypeModel inputType, boolean isPaginated, @Nullable String modelReference,
                         @Nullable Map<ObjectFieldSelector, ProviderReferences> inputResolvedProviders,
                         @Nullable Map<ObjectFieldSelector, ProviderReferences> outputResolvedProviders,
                         @Nullable List<ErrorModel> errorModels, NavigableMap<Integer, ? extends TriggerModel> versions,
                         boolean base, @Nullable String order) {
    super(name, displayName, instructions, outputType, errorOutputType, inputType, isPaginated, modelReference,
          inputResolvedProviders, outputResolvedProviders, errorModels, versions, base);
    this.order = order;
  }

  @Override
  @SuppressWarnings("unchecked")
  public NavigableMap<Integer, TriggerModel> getVersions() {
    // The constructor accepts only maps whose values are TriggerModel or a subtype, so reading
    // entries through this narrowed view yields TriggerModel.
    return (NavigableMap<Integer, TriggerModel>) super.getVersions();
  }

  /**
   * Returns the stored string as given, or null when no order was set.
   */
  public @Nullable String order() {
    return order;
  }

  public static Builder builder() {
    // Each call returns a fresh builder, so settings never leak between builds.
    return new Builder();
  }

  /**
   * @param <M> the model built
   * @param <B> the concrete builder
   * @param <V> the type of the versions (the model built, for the builders here)
   */
  public abstract static class AbstractTriggerBuilder<M extends TriggerModel, B extends AbstractTriggerBuilder<M, B, V>, V>
      extends ExecutableComponentBuilder<M, B> {

    /**
     * Stays null unless withOrder is called; createInstance passes it through unchecked.
     */
    protected @Nullable String order;

    /**
     * Returns getThis so the chain keeps the concrete builder type; null is accepted and clears an
     * earlier order.
     */
    public B withOrder(@Nullable String order) {
      this.order = order;
      return getThis();
    }
  }

  /**
   * Binds the version type V to TriggerModel itself.
   */
  public static class Builder extends AbstractTriggerBuilder<TriggerModel, Builder, TriggerModel> {

    @Override
    protected Builder getThis() {
      return this;
    }

    @Override
    protected TriggerModel createInstance() {
      // Name, display name and the output, error output and input types must be set, or a
      // NullPointerException names the missing one. Instructions, the model reference, providers,
      // error models and the order may be null. A missing version map becomes a new empty TreeMap
      // for each build.
      return new TriggerModel(Objects.requireNonNull(name, "name"), Objects.requireNonNull(displayName, "displayName"),
                              instructions, Objects.requireNonNull(outputType, "outputType"),
                              Objects.requireNonNull(errorOutputType, "errorOutputType"),
                              Objects.requireNonNull(inputType, "inputType"), isPaginated, modelReference,
                              resolvedInputProviders, resolvedOutputProviders, errorModels,
                              Objects.requireNonNullElse(versions, new TreeMap<>()), base, order);
    }
  }
}
