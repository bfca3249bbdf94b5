/*
 * Wraps a DataWeave type together with the model reference it was read from. The nested builder
 * creates it and fails with NullPointerException naming "dataType" when no type was set.
 */
package com.garletia.connectivity.linkweave.api.model;

import java.util.Objects;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.DWType;

/**
 * Holds a DataWeave type read from a connector.
 */
public class TypeModel extends Model {

  private static final long serialVersionUID = 1L;

  /**
   * Marked transient, so Java serialization of the model skips the type and writes only the
   * inherited reference.
   */
  private final transient DWType dataType;

  public TypeModel(@Nullable String modelReference, DWType dataType) {
    super(modelReference);
    this.dataType = dataType;
  }

  public DWType getDataType() {
    return dataType;
  }

  @Override
  public boolean equals(Object o) {
    // Two models are equal when their types are equal, and the model reference plays no part, so
    // the same type read from two places compares equal.
    return o instanceof TypeModel other && Objects.equals(dataType, other.dataType);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(dataType);
  }

  @Override
  public String toString() {
    return "TypeModel{" + dataType + "}";
  }

  public static class Builder extends Model.Builder<TypeModel, Builder> {

    private @Nullable DWType dataType;

    public Builder withDataType(DWType dataType) {
      this.dataType = dataType;
      return this;
    }

    @Override
    protected Builder getThis() {
      return this;
    }

    @Override
    protected TypeModel createInstance() {
      return new TypeModel(modelReference, Objects.requireNonNull(dataType, "dataType"));
    }
  }
}
