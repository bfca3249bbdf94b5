package com.garletia.connectivity.rest.commons.api.backoff;

/**
 * The outcome of one attempt of a {@link RandomizedExponentialBackoffCaller}: a value, or the exception it failed
 * with.
 */
public class Result<T> {

  private final Object result;
  private final boolean error;

  public Result(T result) {
    this.result = result;
    this.error = false;
  }

  public Result(Exception exception) {
    this.result = exception;
    this.error = true;
  }

  public boolean isError() {
    return error;
  }

  @SuppressWarnings("unchecked")
  public T getResult() {
    return (T) result;
  }
}
