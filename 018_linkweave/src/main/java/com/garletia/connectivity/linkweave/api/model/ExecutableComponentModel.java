package com.garletia.connectivity.linkweave.api.model;

import com.garletia.connectivity.linkweave.api.model.provider.ProviderReference;

import java.io.Serializable;
import java.util.Objects;

import org.jspecify.annotations.Nullable;

/**
 * Placeholder, completed below in this issue.
 */
public abstract class ExecutableComponentModel<T> {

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
      return o instanceof ProviderReferences r && Objects.equals(valueProviderReference, r.valueProviderReference)
          && Objects.equals(metadataProviderReference, r.metadataProviderReference);
    }

    @Override
    public int hashCode() {
      return Objects.hash(valueProviderReference, metadataProviderReference);
    }

    @Override
    public String toString() {
      return "ProviderReferences{valueProvider=" + valueProviderReference + ", metadataProvider=" + metadataProviderReference + "}";
    }
  }
}
