package com.garletia.connectivity.datacloud.internal.ratelimiter;

/** Whether rate limiting is applied. */
public enum RateLimitingPolicy {
  /**
   * RecordIterator passes this policy unchanged into each OperationsIndex it builds.
   */
  ENABLED,
  DISABLED
}
