/*
 * Binds the generic OperationLoader to the base model by supplying a new OperationModel.Builder
 * for each load.
 */
package com.garletia.connectivity.linkweave.api.loader.impl;

import com.garletia.connectivity.linkweave.api.loader.OperationLoader;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;

/**
 * Loads operations into the base model.
 */
public class OperationLoaderImpl extends OperationLoader<OperationModel, OperationModel.Builder> {

  @Override
  protected OperationModel.Builder createBuilder() {
    return new OperationModel.Builder();
  }
}
