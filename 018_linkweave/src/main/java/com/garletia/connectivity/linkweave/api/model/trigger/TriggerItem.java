/*
 * Holds one item a trigger poll returns, with the watermark it carries and a string identity.
 * Every field may be null, and none is checked or copied.
 */
package com.garletia.connectivity.linkweave.api.model.trigger;

import java.io.Serializable;

import org.jspecify.annotations.Nullable;

/**
 * One item a trigger poll returns, with its watermark and its identity.
 */
public class TriggerItem implements Serializable {

  private static final long serialVersionUID = 1L;

  private final @Nullable Object value;
  /**
   * Any serializable value; the watermarks in NextPoll use the same type.
   */
  private final @Nullable Serializable watermark;
  private final @Nullable String identity;

  public TriggerItem(@Nullable Object value, @Nullable Serializable watermark, @Nullable String identity) {
    this.value = value;
    this.watermark = watermark;
    this.identity = identity;
  }

  public @Nullable Object getValue() {
    return value;
  }

  public @Nullable Serializable getWatermark() {
    return watermark;
  }

  public @Nullable String getIdentity() {
    return identity;
  }

  @Override
  public String toString() {
    // The identity is left out of the string form.
    return "TriggerItem{value=" + value + ", watermark=" + watermark + "}";
  }
}
