/*
 * Describes a metadata provider, which adds nothing to ProviderModel. Its builder hands the
 * collected name, input type, error output type and model reference to the constructor.
 */
package com.garletia.connectivity.linkweave.api.model.provider;

import com.garletia.connectivity.linkweave.api.model.TypeModel;

import org.jspecify.annotations.Nullable;

/**
 * A metadata provider: a function that gives the type of a field at design time.
 */
public class MetadataProviderModel extends ProviderModel {

  private static final long serialVersionUID = 1L;

  protected MetadataProviderModel(String name, TypeModel inputType, TypeModel errorOutputType, @Nullable String modelReference) {
    super(name, inputType, errorOutputType, modelReference);
  }

  public static class Builder extends ProviderBuilder<MetadataProviderModel, Builder> {

    @Override
    protected Builder getThis() {
      return this;
    }

    @Override
    protected MetadataProviderModel createInstance() {
      // The builder fields go in unchecked; ProviderModel's constructor throws
      // NullPointerException if name, inputType or errorOutputType was never set.
      return new MetadataProviderModel(name, inputType, errorOutputType, modelReference);
    }
  }
}
