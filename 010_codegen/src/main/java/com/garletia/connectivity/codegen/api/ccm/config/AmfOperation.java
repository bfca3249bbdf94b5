/*
 * Bundles an endpoint and operation, plus an optional request and response, as the operation
 * model. The response-based defaults in CcmCustomizationHandler read the response and throw when
 * it is null.
 */
package com.garletia.connectivity.codegen.api.ccm.config;

import amf.apicontract.client.platform.model.domain.EndPoint;
import amf.apicontract.client.platform.model.domain.Operation;
import amf.apicontract.client.platform.model.domain.Request;
import amf.apicontract.client.platform.model.domain.Response;

import org.jspecify.annotations.Nullable;

public class AmfOperation {

  private final @Nullable EndPoint endpoint;
  private final @Nullable Operation operation;
  private final @Nullable Request request;
  private final @Nullable Response response;

  /**
   * Leaves request and response null, so such instances cannot be passed to the
   * response-classifying handler methods.
   */
  public AmfOperation(@Nullable EndPoint endpoint, @Nullable Operation operation) {
    this(endpoint, operation, null, null);
  }

  public AmfOperation(@Nullable EndPoint endpoint, @Nullable Operation operation, @Nullable Request request,
      @Nullable Response response) {
    this.endpoint = endpoint;
    this.operation = operation;
    this.request = request;
    this.response = response;
  }

  public @Nullable EndPoint getEndpoint() {
    return endpoint;
  }

  public @Nullable Operation getOperation() {
    return operation;
  }

  public @Nullable Request getRequest() {
    return request;
  }

  public @Nullable Response getResponse() {
    return response;
  }
}
