/*
 * Abstract base for type strategy settings, holding the connector type module that subclasses pass
 * through their super call.
 */
package com.garletia.connectivity.fixengine.api.strategies;

import com.garletia.connectivity.fixengine.api.StrategySettings;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public abstract class TypeStrategySettings implements StrategySettings {

  private final String connectorTypeModule;
}
