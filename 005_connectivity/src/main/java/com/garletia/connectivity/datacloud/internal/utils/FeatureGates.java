/*
 * Lists feature gates, each paired with a camelCase gate name that Lombok exposes through
 * getGateName.
 */
package com.garletia.connectivity.datacloud.internal.utils;

import lombok.Getter;

@Getter
public enum FeatureGates {
  FLATTEN_WITH_UNDERSCORES_ENABLED("flattenWithUnderscoresEnabled"),
  PROCESS_ARRAY_AS_TEXT_ENABLED("processArrayAsTextEnabled"),
  THREAD_POOL_MONITORING_ENABLED("threadPoolMonitoringEnabled"),
  CACHE_MONITORING_ENABLED("cacheMonitoringEnabled");

  private final String gateName;

  FeatureGates(String gateName) {
    this.gateName = gateName;
  }

  /**
   * Yields "cacheMonitoringEnabled", not "CACHE_MONITORING_ENABLED", for that constant.
   */
  @Override
  public String toString() {
    return gateName;
  }
}
