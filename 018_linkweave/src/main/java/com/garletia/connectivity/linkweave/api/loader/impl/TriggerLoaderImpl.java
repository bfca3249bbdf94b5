/*
 * Binds TriggerLoader to the base TriggerModel, supplying a new builder per load and keeping the
 * default type hooks.
 */
package com.garletia.connectivity.linkweave.api.loader.impl;

import com.garletia.connectivity.linkweave.api.loader.TriggerLoader;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerModel;

/**
 * Loads triggers into the base model.
 */
public class TriggerLoaderImpl extends TriggerLoader<TriggerModel, TriggerModel.Builder> {

  @Override
  protected TriggerModel.Builder createBuilder() {
    return new TriggerModel.Builder();
  }
}
