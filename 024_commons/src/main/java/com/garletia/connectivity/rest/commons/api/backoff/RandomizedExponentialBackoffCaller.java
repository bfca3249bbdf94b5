/*
 * Runs a supplied call and repeats it while the subclass's isRetriable accepts the result, up to
 * the configured retry count, sleeping a random, exponentially growing and capped delay before
 * each retry. The last result is returned as a value, or, if it reports an error, the exception it
 * holds is thrown as a RuntimeException.
 */
package com.garletia.connectivity.rest.commons.api.backoff;

import com.google.common.annotations.VisibleForTesting;

import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RandomizedExponentialBackoffCaller<T> {

  private static final Logger LOGGER = LoggerFactory.getLogger(RandomizedExponentialBackoffCaller.class);
  private final RetriableCallerConfiguration configuration;

  public RandomizedExponentialBackoffCaller(RetriableCallerConfiguration configuration) {
    this.configuration = configuration;
  }

  public T call(Supplier<Result<T>> resultSupplier) throws InterruptedException {
    // A nanosecond timestamp used only to tag this call's log lines, so that all attempts of one
    // call can be matched up.
    String retriableRequestId = Long.toString(System.nanoTime());
    Result<T> result = resultSupplier.get();
    int retries = 0;
    // The first attempt is not counted, so at most maxRetries + 1 calls are made; with maxRetries
    // 0 the loop never runs.
    while (isRetriable(result) && retries < configuration.getMaxRetries()) {
      retries++;
      LOGGER.info("request will be retried. retries: {} maxRetries: {} retriableRequestId: {} reason: {} ", retries,
                  configuration
                      .getMaxRetries(),
                  retriableRequestId,
                  ((Exception) result.getResult()).getMessage());

      sleep(retries, retriableRequestId);
      result = resultSupplier.get();
    }

    if (result.isError()) {
      // Logged only when the whole retry budget was used; an error that isRetriable rejected
      // before the budget ran out skips this line.
      if (retries == configuration.getMaxRetries()) {
        LOGGER.error("retries for this call were exhausted. maxRetries: {} retriableRequestId: {}",
                     configuration
                         .getMaxRetries(), retriableRequestId);
      }
      LOGGER.error("response is error. retriableRequestId: {} reason: {}", retriableRequestId,
                   ((Exception) result.getResult()).getMessage());
      throw (RuntimeException) result.getResult();
    } else {
      LOGGER.info("response success. retries: {} maxRetries: {} retriableRequestId: {}", retries,
                  configuration
                      .getMaxRetries(),
                  retriableRequestId);
    }
    return result.getResult();
  }

  private void sleep(int retries, String retriableRequestId) throws InterruptedException {
    long randomizedExponentialBackoff = getRandomizedExponentialWaitingTime(retries);
    long delay = getSleepWaitingTime(configuration.getMaxWaitingValue(), randomizedExponentialBackoff);
    try {
      LOGGER.info("sleeping before retry: retryNumber {} randomlyExponentialDelay {} finalDelay {} retriableRequestId: {}",
                  retries, randomizedExponentialBackoff, delay, retriableRequestId);
      Thread.sleep(delay);
    } catch (InterruptedException e) {
      throw new InterruptedException(e.getMessage());
    }
  }

  @VisibleForTesting
  protected long getSleepWaitingTime(long maxWaitingValue, long randomizedExponentialBackoff) {
    // Caps the random delay; for example, a 7000 ms backoff with maxWaitingValue 5000 sleeps 5000
    // ms.
    return Math.min(maxWaitingValue, randomizedExponentialBackoff);
  }

  @VisibleForTesting
  protected long getRandomizedExponentialWaitingTime(int retries) {
    // Example: retries 3 gives 2^3 = 8, so floor(random * 8) is 0..7 and the result is 0 to 7000
    // ms in whole seconds; the range doubles with each retry.
    double exponential = Math.pow(2, retries);
    return (long) (Math.floor(Math.random() * exponential) * 1000);
  }

  public abstract boolean isRetriable(Result<T> result);

}
