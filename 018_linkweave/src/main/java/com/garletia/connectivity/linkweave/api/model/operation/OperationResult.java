package com.garletia.connectivity.linkweave.api.model.operation;

import java.util.Objects;
import java.util.function.Function;

import org.jspecify.annotations.Nullable;

/**
 * The outcome of running an operation: a value on success, a {@link ResultError} on failure.
 *
 * @param <T> the type of the value
 */
public class OperationResult<T> {

  private final @Nullable T value;
  private final @Nullable ResultError error;

  private OperationResult(@Nullable T value, @Nullable ResultError error) {
    this.value = value;
    this.error = error;
  }

  public static <T> OperationResult<T> success(@Nullable T value) {
    return new OperationResult<>(value, null);
  }

  public static <T> OperationResult<T> failure(ResultError error) {
    return new OperationResult<>(null, Objects.requireNonNull(error, "error"));
  }

  public boolean isSuccess() {
    return error == null;
  }

  /** The value; null for a failure. */
  public @Nullable T getValue() {
    return value;
  }

  /** The error; throws for a success. */
  public ResultError getErrorValue() {
    if (error == null) {
      throw new IllegalStateException("The operation succeeded, so it has no error");
    }
    return error;
  }

  /** The value, or the exception the function makes of the error. */
  public <X extends Throwable> T orElseThrow(Function<ResultError, ? extends X> exception) throws X {
    if (error != null) {
      throw exception.apply(error);
    }
    return value;
  }

  public <R> OperationResult<R> map(Function<? super T, ? extends R> mapper) {
    return error == null ? success(mapper.apply(value)) : failure(error);
  }

  @Override
  public String toString() {
    return error == null ? "OperationResult{success: " + value + "}" : "OperationResult{failure: " + error + "}";
  }
}
