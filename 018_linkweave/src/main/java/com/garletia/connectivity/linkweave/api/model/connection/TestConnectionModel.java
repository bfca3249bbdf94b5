package com.garletia.connectivity.linkweave.api.model.connection;

import com.garletia.connectivity.linkweave.api.model.Model;

/**
 * A connection test: the DataWeave value whose {@code validate} function tells whether a
 * connection works, found by its model reference.
 */
public class TestConnectionModel extends Model {

  private static final long serialVersionUID = 1L;

  protected TestConnectionModel(String modelReference) {
    super(modelReference);
  }

  @Override
  public String toString() {
    return "TestConnectionModel{modelReference='" + modelReference + "'}";
  }

  public static class Builder extends Model.Builder<TestConnectionModel, Builder> {

    @Override
    protected Builder getThis() {
      return this;
    }

    @Override
    protected TestConnectionModel createInstance() {
      return new TestConnectionModel(modelReference);
    }
  }
}
