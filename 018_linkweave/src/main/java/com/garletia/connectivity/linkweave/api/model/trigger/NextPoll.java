package com.garletia.connectivity.linkweave.api.model.trigger;

import java.io.Serializable;

import org.jspecify.annotations.Nullable;

/**
 * Where the next poll of a trigger starts: the greatest watermark seen so far, and the watermark
 * the current poll started from.
 */
public class NextPoll implements Serializable {

  private static final long serialVersionUID = 1L;

  private final @Nullable Serializable greatestWatermark;
  private final @Nullable Serializable watermark;

  public NextPoll(@Nullable Serializable greatestWatermark, @Nullable Serializable watermark) {
    this.greatestWatermark = greatestWatermark;
    this.watermark = watermark;
  }

  public @Nullable Serializable getGreatestWatermark() {
    return greatestWatermark;
  }

  public @Nullable Serializable getWatermark() {
    return watermark;
  }

  @Override
  public String toString() {
    return "NextPoll{greatestWatermark=" + greatestWatermark + ", watermark=" + watermark + "}";
  }
}
