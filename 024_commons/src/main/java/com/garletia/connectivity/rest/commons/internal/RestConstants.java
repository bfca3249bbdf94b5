package com.garletia.connectivity.rest.commons.internal;

/**
 * Names shared by the operations of REST connectors.
 */
public final class RestConstants {

  /**
   * Name of the parameter group holding the custom query parameters and headers of a request.
   */
  public static final String REQUEST_PARAMETERS_GROUP_NAME = "Request Parameters";

  /**
   * Name of the parameter group holding the per-operation overrides.
   */
  public static final String CONNECTOR_OVERRIDES = "Connector Overrides";

  private RestConstants() {}
}
