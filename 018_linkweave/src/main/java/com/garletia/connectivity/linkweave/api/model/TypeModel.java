package com.garletia.connectivity.linkweave.api.model;

import java.io.Serializable;
import java.util.Objects;

import org.mule.weave.v2.api.tooling.ts.DWType;

/**
 * Holds a DataWeave type read from a connector.
 */
public class TypeModel implements Serializable {

  private static final long serialVersionUID = 1L;

  private final transient DWType dataType;

  public TypeModel(DWType dataType) {
    this.dataType = dataType;
  }

  public DWType getDataType() {
    return dataType;
  }

  @Override
  public boolean equals(Object o) {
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

  public static class Builder {

    private DWType dataType;

    public Builder withDataType(DWType dataType) {
      this.dataType = dataType;
      return this;
    }

    public TypeModel build() {
      return new TypeModel(dataType);
    }
  }
}
