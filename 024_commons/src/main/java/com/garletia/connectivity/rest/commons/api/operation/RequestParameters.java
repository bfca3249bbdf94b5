package com.garletia.connectivity.rest.commons.api.operation;

import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.extension.api.annotation.param.NullSafe;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

/**
 * Query parameters and headers that the user adds to a request beyond those the operation declares; generated
 * operations take it as a parameter group, which the host creates.
 */
public class RequestParameters {

  @Parameter
  @Optional
  @NullSafe
  @DisplayName("Custom Query Parameters")
  @Summary("Query parameters added to the request")
  private MultiMap<String, String> customQueryParams = new MultiMap<>();

  @Parameter
  @Optional
  @NullSafe
  @DisplayName("Custom Headers")
  @Summary("Headers added to the request")
  private MultiMap<String, String> customHeaders = new MultiMap<>();

  public MultiMap<String, String> getCustomQueryParams() {
    return customQueryParams;
  }

  public MultiMap<String, String> getCustomHeaders() {
    return customHeaders;
  }
}
