package com.garletia.connectors.tickets.internal.config.refinement;

import com.garletia.connectors.tickets.internal.config.interceptor.TicketsConfigurationInterceptor;

import java.util.Map;

/**
 * The author's refinement of the configuration (marked refined in the descriptor): expressions see the region
 * north as configuration.region.
 */
public abstract class TicketsConfigurationRefinement extends TicketsConfigurationInterceptor {

  @Override
  public Object getBindings() {
    return Map.of("region", "north");
  }
}
