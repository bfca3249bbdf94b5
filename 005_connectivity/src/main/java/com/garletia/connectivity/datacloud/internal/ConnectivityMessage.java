package com.garletia.connectivity.datacloud.internal;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

import org.jspecify.annotations.Nullable;

/**
 * Represents a connectivity message
 */
@Builder
@Getter
@ToString
public class ConnectivityMessage {

  /**
   * The type of the message
   */
  private String type;
  /**
   * The media type of the message
   */
  private String mediaType;
  /**
   * The message's content
   */
  private Object content;
  /**
   * The watermark value associated with the message in incremental extraction scenarios
   */
  private @Nullable Object watermark;
}
