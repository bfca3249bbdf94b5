package com.garletia.connectivity.linkweave.api.model.value;

import org.jspecify.annotations.Nullable;

/**
 * Holds one value, so that a callback can hand a value out.
 *
 * @param <T> the type of the value
 */
public class Holder<T> {

  private @Nullable T value;

  public @Nullable T getValue() {
    return value;
  }

  public void setValue(@Nullable T value) {
    this.value = value;
  }
}
