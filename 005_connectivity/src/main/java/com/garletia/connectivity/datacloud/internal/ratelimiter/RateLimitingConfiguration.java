package com.garletia.connectivity.datacloud.internal.ratelimiter;

import com.garletia.connectivity.datacloud.api.model.RateLimitConfigurationModel;

import java.util.HashMap;
import java.util.Map;

import lombok.Builder;
import lombok.Getter;

import org.jspecify.annotations.Nullable;

/**
 * Configuration container for rate limiting settings.
 *
 * <p>This class encapsulates all rate limiting configurations, organized by their application
 * target (operations vs connections).
 */
@Getter
@Builder
public class RateLimitingConfiguration {

  /** Rate limit configurations applied at the operation level. */
  private final @Nullable Map<String, RateLimitConfigurationModel>
      operationRateLimitConfigurations;

  /** Rate limit configurations applied at the connection level. */
  private final @Nullable Map<String, RateLimitConfigurationModel>
      connectionRateLimitConfigurations;

  /** Merges operation and connection configurations; connection entries win on equal keys. */
  public Map<String, RateLimitConfigurationModel> getAllConfigurations() {
    // A new map is built on each call, so changing it does not alter this configuration.
    Map<String, RateLimitConfigurationModel> allConfigurations = new HashMap<>();

    if (operationRateLimitConfigurations != null) {
      allConfigurations.putAll(operationRateLimitConfigurations);
    }
    if (connectionRateLimitConfigurations != null) {
      allConfigurations.putAll(connectionRateLimitConfigurations);
    }

    return allConfigurations;
  }

  /** Checks if there are any enabled rate limit configurations. */
  public boolean hasEnabledConfigurations() {
    Map<String, RateLimitConfigurationModel> allConfigurations = getAllConfigurations();

    // Only entries that survive the merge count, so an operation entry overridden by a connection
    // entry is ignored.
    return !allConfigurations.isEmpty()
        && allConfigurations.values().stream().anyMatch(RateLimitConfigurationModel::isEnabled);
  }
}
