/*
 * Carries the request part of an operation: header, query and URI parameters, multipart parts and
 * the body. It is built with the constructor or with the nested builder, whose build forwards the
 * six values by position. Unset values stay null.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

import java.util.List;

/**
 * What the descriptor says of a request: its parameters by kind, its body and its parts.
 */
public class RequestDescriptor extends DescriptorElement {

  /**
   * Each list is kept by reference. A null list means the builder never set it, not that it was
   * checked to be empty.
   */
  private final List<ParameterDescriptor> header;
  private final List<ParameterDescriptor> queryParameter;
  private final List<ParameterDescriptor> uriParameter;
  /**
   * Multipart parts live separately from body, and nothing here stops both from being set.
   */
  private final List<PartDescriptor> part;
  private final BodyDescriptor body;

  /**
   * Stores each argument as given and passes location to DescriptorElement.
   */
  public RequestDescriptor(List<ParameterDescriptor> header, List<ParameterDescriptor> queryParameter, List<ParameterDescriptor> uriParameter, List<PartDescriptor> part, BodyDescriptor body, DescriptorElementLocation location) {
    super(location);
    this.header = header;
    this.queryParameter = queryParameter;
    this.uriParameter = uriParameter;
    this.part = part;
    this.body = body;
  }

  public List<ParameterDescriptor> getHeader() {
    return header;
  }

  public List<ParameterDescriptor> getQueryParameter() {
    return queryParameter;
  }

  public List<ParameterDescriptor> getUriParameter() {
    return uriParameter;
  }

  public List<PartDescriptor> getPart() {
    return part;
  }

  public BodyDescriptor getBody() {
    return body;
  }

  /**
   * Returns a new builder with every value null. Each setter returns that builder so calls chain.
   */
  public static Builder builder() {
    return new Builder();
  }

  /** Builder of {@link RequestDescriptor}; unset values stay null. */
  public static class Builder {

    private List<ParameterDescriptor> header;
    private List<ParameterDescriptor> queryParameter;
    private List<ParameterDescriptor> uriParameter;
    private List<PartDescriptor> part;
    private BodyDescriptor body;
    private DescriptorElementLocation location;

    public Builder header(List<ParameterDescriptor> header) {
      this.header = header;
      return this;
    }

    public Builder queryParameter(List<ParameterDescriptor> queryParameter) {
      this.queryParameter = queryParameter;
      return this;
    }

    public Builder uriParameter(List<ParameterDescriptor> uriParameter) {
      this.uriParameter = uriParameter;
      return this;
    }

    public Builder part(List<PartDescriptor> part) {
      this.part = part;
      return this;
    }

    public Builder body(BodyDescriptor body) {
      this.body = body;
      return this;
    }

    public Builder location(DescriptorElementLocation location) {
      this.location = location;
      return this;
    }

    /**
     * Keeps the constructor's order. header, queryParameter and uriParameter share one type, so
     * swapping them would still compile.
     */
    public RequestDescriptor build() {
      return new RequestDescriptor(header, queryParameter, uriParameter, part, body, location);
    }
  }
}
