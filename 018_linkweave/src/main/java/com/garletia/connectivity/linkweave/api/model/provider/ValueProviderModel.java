/*
 * Describes a value provider, adding to ProviderModel whether results come in pages, the required
 * type of the provided values, and an optional type for display properties. Its builder collects
 * these next to the shared fields. createInstance then passes everything to the protected
 * constructor, where missing required values are rejected.
 */
package com.garletia.connectivity.linkweave.api.model.provider;

import com.garletia.connectivity.linkweave.api.model.TypeModel;

import java.util.Objects;

import org.jspecify.annotations.Nullable;

/**
 * A value provider: a function that lists the values a field may take, with the type of those
 * values and of the display properties shown with them.
 */
public class ValueProviderModel extends ProviderModel {

  private static final long serialVersionUID = 1L;

  private final boolean isPaginated;
  private final TypeModel providedValueType;
  private final @Nullable TypeModel displayPropertiesType;

  /**
   * The shared fields are checked by ProviderModel's constructor before providedValueType is
   * checked here.
   */
  protected ValueProviderModel(String name, TypeModel inputType, TypeModel errorOutputType, @Nullable String modelReference,
                               boolean isPaginated, TypeModel providedValueType, @Nullable TypeModel displayPropertiesType) {
    super(name, inputType, errorOutputType, modelReference);
    this.isPaginated = isPaginated;
    // The one field this class requires, so a builder that never set it fails here with a
    // NullPointerException naming it.
    this.providedValueType = Objects.requireNonNull(providedValueType, "providedValueType");
    // Null means no display properties type is declared.
    this.displayPropertiesType = displayPropertiesType;
  }

  public boolean isPaginated() {
    return isPaginated;
  }

  public TypeModel getProvidedValueType() {
    return providedValueType;
  }

  public @Nullable TypeModel getDisplayPropertiesType() {
    return displayPropertiesType;
  }

  public static class Builder extends ProviderBuilder<ValueProviderModel, Builder> {

    /**
     * Not paginated and with no types until the setters run.
     */
    private boolean isPaginated;
    private @Nullable TypeModel providedValueType;
    private @Nullable TypeModel displayPropertiesType;

    /**
     * These setters return this directly, since this builder is the concrete type.
     */
    public Builder isPaginated(boolean isPaginated) {
      this.isPaginated = isPaginated;
      return this;
    }

    public Builder providedValueType(TypeModel providedValueType) {
      this.providedValueType = providedValueType;
      return this;
    }

    public Builder displayPropertiesType(@Nullable TypeModel displayPropertiesType) {
      this.displayPropertiesType = displayPropertiesType;
      return this;
    }

    @Override
    protected Builder getThis() {
      return this;
    }

    @Override
    protected ValueProviderModel createInstance() {
      // Unset fields go in as null or false; the constructors reject the required ones.
      return new ValueProviderModel(name, inputType, errorOutputType, modelReference, isPaginated, providedValueType,
                                    displayPropertiesType);
    }
  }
}
