/*
 * Adds to the base component data a display name, instructions, input, output and error output
 * types, error models, and two maps from ObjectFieldSelector to ProviderReferences: one for input
 * fields, one for output fields. Null maps and a null error list passed to the constructor become
 * empty ones, so these getters never return null. Lookups take a selector either as text, parsed
 * by ObjectFieldSelector.create, or as an object, and return an Optional value or metadata
 * provider. The builder gathers every field, with base defaulting to true, for concrete subclasses
 * to build.
 */
package com.garletia.connectivity.linkweave.api.model;

import com.garletia.connectivity.linkweave.api.model.operation.ErrorModel;
import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderReference;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

/**
 * An operation or trigger as loaded from DataWeave: its types, the errors it declares, and the
 * value and metadata providers that fields of its input and output types use, keyed by the field
 * path.
 *
 * @param <T> the type of the versions
 */
public abstract class ExecutableComponentModel<T extends ExecutableComponentModel<?>> extends BaseExecutableComponentModel<T> {

  private static final long serialVersionUID = 1L;

  protected final String displayName;
  protected final @Nullable String instructions;
  protected final TypeModel inputType;
  protected final TypeModel outputType;
  protected final TypeModel errorOutputType;
  /**
   * Each entry may hold a value provider, a metadata provider, or both.
   */
  protected final Map<ObjectFieldSelector, ProviderReferences> inputResolvedProviders;
  /**
   * Only metadata providers are looked up from the output map.
   */
  protected final Map<ObjectFieldSelector, ProviderReferences> outputResolvedProviders;
  protected final List<ErrorModel> errorModels;

  /**
   * The parameter order differs from the field order: output, then error output, then input.
   * Swapping arguments here would compile silently, since all three are TypeModel.
   */
  protected ExecutableComponentModel(String name, String displayName, @Nullable String instructions, TypeModel outputType,
                                     TypeModel errorOutputType, TypeModel inputType, boolean isPaginated,
                                     @Nullable String modelReference,
                                     @Nullable Map<ObjectFieldSelector, ProviderReferences> inputResolvedProviders,
                                     @Nullable Map<ObjectFieldSelector, ProviderReferences> outputResolvedProviders,
                                     @Nullable List<ErrorModel> errorModels, @Nullable NavigableMap<Integer, ? extends T> versions,
                                     boolean base) {
    // A null versions map becomes an empty TreeMap in the superclass.
    super(modelReference, name, versions, base, isPaginated);
    this.displayName = displayName;
    this.instructions = instructions;
    this.inputType = inputType;
    this.outputType = outputType;
    this.errorOutputType = errorOutputType;
    // A map that is passed in is stored as passed, without copying; only null is replaced by the
    // immutable Map.of().
    this.inputResolvedProviders = inputResolvedProviders == null ? Map.of() : inputResolvedProviders;
    this.outputResolvedProviders = outputResolvedProviders == null ? Map.of() : outputResolvedProviders;
    this.errorModels = errorModels == null ? List.of() : errorModels;
  }

  public String getDisplayName() {
    return displayName;
  }

  public @Nullable String getInstructions() {
    return instructions;
  }

  public TypeModel getInputType() {
    return inputType;
  }

  public TypeModel getOutputType() {
    return outputType;
  }

  public TypeModel getErrorOutputType() {
    return errorOutputType;
  }

  public Map<ObjectFieldSelector, ProviderReferences> getInputResolvedProviders() {
    return inputResolvedProviders;
  }

  public Map<ObjectFieldSelector, ProviderReferences> getOutputResolvedProviders() {
    return outputResolvedProviders;
  }

  public List<ErrorModel> getErrorDefinitions() {
    return errorModels;
  }

  /**
   * True whenever the key is present, even if both of the entry's references are null.
   */
  public boolean hasResolvedInputProvider(ObjectFieldSelector selector) {
    return inputResolvedProviders.containsKey(selector);
  }

  /** The value provider of the input field at the selector (written as in {@link ObjectFieldSelector#create}). */
  public Optional<ProviderReference> getValueProviderReferenceFor(String selector) {
    return getValueProviderReferenceFor(ObjectFieldSelector.create(selector));
  }

  /** The value provider of the input field at the selector. */
  public Optional<ProviderReference> getValueProviderReferenceFor(ObjectFieldSelector selector) {
    // Empty when the selector has no entry or its value provider is null. For example, a field
    // with only a metadata provider gives empty here, because Optional.map turns a null result
    // into empty.
    return Optional.ofNullable(inputResolvedProviders.get(selector)).map(ProviderReferences::getValueProviderReference);
  }

  public Optional<ProviderReference> getInputMetadataProviderReferenceFor(String selector) {
    return getInputMetadataProviderReferenceFor(ObjectFieldSelector.create(selector));
  }

  public Optional<ProviderReference> getOutputMetadataProviderReferenceFor(String selector) {
    return getOutputMetadataProviderReferenceFor(ObjectFieldSelector.create(selector));
  }

  /** The metadata provider of the input field at the selector. */
  public Optional<ProviderReference> getInputMetadataProviderReferenceFor(ObjectFieldSelector selector) {
    return Optional.ofNullable(inputResolvedProviders.get(selector)).map(ProviderReferences::getMetadataProviderReference);
  }

  /** The metadata provider of the output field at the selector. */
  public Optional<ProviderReference> getOutputMetadataProviderReferenceFor(ObjectFieldSelector selector) {
    // Reads the output map; output fields have no value provider lookup.
    return Optional.ofNullable(outputResolvedProviders.get(selector)).map(ProviderReferences::getMetadataProviderReference);
  }

  /**
   * The value provider and the metadata provider declared on one field of a component's type.
   */
  public static class ProviderReferences implements Serializable {

    private static final long serialVersionUID = 1L;

    private final @Nullable ProviderReference valueProviderReference;
    private final @Nullable ProviderReference metadataProviderReference;

    public ProviderReferences(@Nullable ProviderReference valueProviderReference,
                              @Nullable ProviderReference metadataProviderReference) {
      this.valueProviderReference = valueProviderReference;
      this.metadataProviderReference = metadataProviderReference;
    }

    public @Nullable ProviderReference getValueProviderReference() {
      return valueProviderReference;
    }

    public @Nullable ProviderReference getMetadataProviderReference() {
      return metadataProviderReference;
    }

    @Override
    public boolean equals(Object o) {
      // Compares both references by content, with null equal to null, so maps holding
      // ProviderReferences compare by content as well.
      return o instanceof ProviderReferences r && Objects.equals(valueProviderReference, r.valueProviderReference)
          && Objects.equals(metadataProviderReference, r.metadataProviderReference);
    }

    @Override
    public int hashCode() {
      // Hashes the same two fields equals compares, so equal instances hash alike.
      return Objects.hash(valueProviderReference, metadataProviderReference);
    }

    @Override
    public String toString() {
      return "ProviderReferences{valueProvider=" + valueProviderReference + ", metadataProvider=" + metadataProviderReference + "}";
    }
  }

  /**
   * Builds the data every operation and trigger has.
   *
   * @param <M> the model built
   * @param <B> the concrete builder
   */
  public abstract static class ExecutableComponentBuilder<M extends ExecutableComponentModel<?>, B extends ExecutableComponentBuilder<M, B>>
      extends Model.Builder<M, B> {

    /**
     * Fields start null or false. Nothing here requires them, so the subclass that builds the
     * model decides what a missing value means.
     */
    protected @Nullable String name;
    protected @Nullable String displayName;
    protected @Nullable String instructions;
    protected @Nullable TypeModel outputType;
    protected @Nullable TypeModel errorOutputType;
    protected @Nullable TypeModel inputType;
    /**
     * False unless isPaginated is called; the loaders set it from metadata or from the shape of
     * the result.
     */
    protected boolean isPaginated;
    protected @Nullable Map<ObjectFieldSelector, ProviderReferences> resolvedInputProviders;
    protected @Nullable Map<ObjectFieldSelector, ProviderReferences> resolvedOutputProviders;
    protected @Nullable List<ErrorModel> errorModels;
    protected @Nullable NavigableMap<Integer, M> versions;
    /**
     * A new builder builds a base component. A version is built with withIsBase(false).
     */
    protected boolean base = true;

    public B withName(String name) {
      this.name = name;
      return getThis();
    }

    public B withDisplayName(String displayName) {
      this.displayName = displayName;
      return getThis();
    }

    public B withInstructions(@Nullable String instructions) {
      this.instructions = instructions;
      return getThis();
    }

    public B withInputType(TypeModel inputType) {
      this.inputType = inputType;
      return getThis();
    }

    public B withOutputType(TypeModel outputType) {
      this.outputType = outputType;
      return getThis();
    }

    public B withErrorOutputType(TypeModel errorOutputType) {
      this.errorOutputType = errorOutputType;
      return getThis();
    }

    public B isPaginated(boolean isPaginated) {
      this.isPaginated = isPaginated;
      return getThis();
    }

    public B resolvedInputProviders(Map<ObjectFieldSelector, ProviderReferences> resolvedInputProviders) {
      this.resolvedInputProviders = resolvedInputProviders;
      return getThis();
    }

    public B resolvedOutputProviders(Map<ObjectFieldSelector, ProviderReferences> resolvedOutputProviders) {
      this.resolvedOutputProviders = resolvedOutputProviders;
      return getThis();
    }

    public B withErrorModels(List<ErrorModel> errorModels) {
      this.errorModels = errorModels;
      return getThis();
    }

    /**
     * The unchecked cast lets a map of a subtype of M be stored; its entries are only read as M.
     */
    @SuppressWarnings("unchecked")
    public B withVersions(NavigableMap<Integer, ? extends M> versions) {
      this.versions = (NavigableMap<Integer, M>) versions;
      return getThis();
    }

    public B withIsBase(boolean base) {
      this.base = base;
      return getThis();
    }
  }
}
