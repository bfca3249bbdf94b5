/*
 * Holds the inputs of one operation call. Lombok generates getters and a builder with no setters.
 * toBuilder copies an instance with chosen fields replaced, so callers derive a new instance
 * rather than change an existing one.
 */
package com.garletia.connectivity.datacloud.internal.operation;

import com.garletia.connectivity.datacloud.api.model.CustomHandler;
import com.garletia.connectivity.datacloud.internal.connection.DataCloudConnection;
import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel;

import java.util.Map;

import lombok.Builder;
import lombok.Getter;

import org.jspecify.annotations.Nullable;

/**
 * ExecutionParameters encapsulates all parameters involved in the execution of an operation
 * within the connector.
 */

@Builder(toBuilder = true)
@Getter
public class ExecutionParameters {
  private DataCloudConnection connection;
  private ExecutableComponentModel<?> executableModel;
  private Object parameters;
  private Map<String, Object> incrementalAttributes;
  @Nullable
  private Object initialWatermark;
  /**
   * Only this field and initialWatermark are marked nullable; ExecutionUtils passes the handler on
   * as is to CustomHandlerMapper.
   */
  @Nullable
  private CustomHandler customHandler;
}
