/*
 * Declares a fix strategy that exposes its typed settings object.
 */
package com.garletia.connectivity.fixengine.api;

public interface FixStrategy<S extends StrategySettings> {

  S getSettings();


}
