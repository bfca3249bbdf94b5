/*
 * Supplies the configured fix strategies. The list may be null, so callers must check it first.
 */
package com.garletia.connectivity.fixengine.api;

import java.util.List;

import org.jspecify.annotations.Nullable;

public interface PlatformFixConfig {

  @Nullable
  List<FixStrategy<? extends StrategySettings>> getFixStrategies();

}
