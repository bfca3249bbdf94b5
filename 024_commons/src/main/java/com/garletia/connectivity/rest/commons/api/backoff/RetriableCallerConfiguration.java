/*
 * Fixed retry limit and delay cap in milliseconds, read by the backoff caller on each attempt.
 */
package com.garletia.connectivity.rest.commons.api.backoff;

public class RetriableCallerConfiguration {

  private final int maxRetries;
  private final long maxWaitingValue;

  public RetriableCallerConfiguration(int maxRetries, long maxWaitingValue) {
    this.maxRetries = maxRetries;
    this.maxWaitingValue = maxWaitingValue;
  }

  public int getMaxRetries() {
    return maxRetries;
  }

  public long getMaxWaitingValue() {
    return maxWaitingValue;
  }
}
