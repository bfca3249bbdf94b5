package com.garletia.connectivity.linkweave.api.loader.impl;

import com.garletia.connectivity.linkweave.api.DataWeaveObjectReference;
import com.garletia.connectivity.linkweave.api.loader.TestConnectionLoader;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;

import org.jspecify.annotations.Nullable;

/**
 * Loads a connection test: it is found again by the path of the object holding its
 * {@code validate} function.
 */
public class TestConnectionLoaderImpl extends TestConnectionLoader {

  @Override
  protected TestConnectionModel.Builder createBuilder() {
    return new TestConnectionModel.Builder();
  }

  @Override
  protected TestConnectionModel.Builder configureBuilder(TestConnectionModel.Builder builder, DataWeaveObjectReference testObject,
                                                         @Nullable String name) {
    testObject.requireProperty("validate");
    return builder.withModelReference(testObject.getPath());
  }
}
