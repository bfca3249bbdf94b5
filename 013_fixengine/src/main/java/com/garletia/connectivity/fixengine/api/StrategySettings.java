/*
 * Marks strategy settings types. The nested class implements it with no settings at all.
 */
package com.garletia.connectivity.fixengine.api;

public interface StrategySettings {

  final class UnusedStrategySettings implements StrategySettings {

  }

}
