/*
 * Fix strategy that needs no configuration and exposes a placeholder settings object.
 */
package com.garletia.connectivity.fixengine.api.strategies;

import com.garletia.connectivity.fixengine.api.FixStrategy;
import com.garletia.connectivity.fixengine.api.StrategySettings;

public class RemoveUnsupportedOperationStrategy implements FixStrategy<StrategySettings.UnusedStrategySettings> {
  @Override
  public StrategySettings.UnusedStrategySettings getSettings() {
    return settings;
  }

  /**
   * Each instance creates its own settings object, because the class has only the default
   * constructor.
   */
  private final StrategySettings.UnusedStrategySettings settings = new StrategySettings.UnusedStrategySettings();
}
