/*
 * Per-operation overrides: the response timeout, taken as a count and a unit and read back only in
 * milliseconds, and the streaming type for the request body. The field initializers repeat the
 * declared defaults, so an instance created in code without parameter injection gets the same
 * values.
 */
package com.garletia.connectivity.rest.commons.api.operation;

import java.util.concurrent.TimeUnit;

import com.garletia.connectivity.rest.commons.api.configuration.StreamingType;

import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

/**
 * Per-operation settings: how long to wait for the response and how to send the body.
 */
public class ConfigurationOverrides {

  @Parameter
  @Optional(defaultValue = "1")
  @DisplayName("Response Timeout")
  @Summary("How long to wait for the response")
  private int responseTimeout = 1;

  @Parameter
  @Optional(defaultValue = "MINUTES")
  @DisplayName("Response Timeout Unit")
  private TimeUnit responseTimeoutUnit = TimeUnit.MINUTES;

  @Parameter
  @Optional(defaultValue = "AUTO")
  @DisplayName("Streaming Type")
  @Summary("Whether the request body is sent chunked (ALWAYS), with a length (NEVER), or as the body allows (AUTO)")
  private StreamingType streamingType = StreamingType.AUTO;

  public int getResponseTimeoutAsMillis() {
    // Converts through the unit; with the defaults, 1 MINUTES becomes 60000 milliseconds.
    return (int) responseTimeoutUnit.toMillis(responseTimeout);
  }

  public StreamingType getStreamingType() {
    return streamingType;
  }
}
