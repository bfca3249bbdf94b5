/*
 * Fix strategy whose only state is its settings, supplied through the constructor. The settings
 * add nothing to TypeStrategySettings beyond a separate type carrying the connector type module.
 */
package com.garletia.connectivity.fixengine.api.strategies;

import com.garletia.connectivity.fixengine.api.FixStrategy;

public class RemoveUnsupportedNonRequiredFieldsStrategy implements FixStrategy<RemoveUnsupportedNonRequiredFieldsStrategy.RemoveUnsupportedNonRequiredFieldsSettings> {

  @Override
  public RemoveUnsupportedNonRequiredFieldsSettings getSettings() {
    return settings;
  }

  private final RemoveUnsupportedNonRequiredFieldsSettings settings;

  public RemoveUnsupportedNonRequiredFieldsStrategy(RemoveUnsupportedNonRequiredFieldsSettings settings) {
    this.settings = settings;
  }

  /**
   * Declares no members of its own and passes the module straight to TypeStrategySettings.
   */
  public static class RemoveUnsupportedNonRequiredFieldsSettings extends TypeStrategySettings {

    public RemoveUnsupportedNonRequiredFieldsSettings(String connectorTypeModule) {
      super(connectorTypeModule);
    }
  }
}
