/*
 * Describes the request used to fetch data for a resolver, together with its source location. It
 * holds a path, an HTTP method, the media type expected from the response and the argument
 * bindings. ValueProviderDefinitionDescriptor holds one of these as its request, and
 * SampleDataDefinitionDescriptor holds one as its result. Values come from the constructor or from
 * the nested Builder's build(), with no checks or defaults.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model.dataexpressions;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElement;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElementLocation;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.HttpMethodDescriptor;

/**
 * An HTTP request made to fetch data (values, sample data): method, path and bindings.
 */
public class HttpRequestDataExpressionDescriptor extends DescriptorElement {

  /**
   * Kept as the raw path string. Nothing here splits it or matches it against the URI parameter
   * bindings.
   */
  private final String path;
  private final HttpMethodDescriptor method;
  private final String outputMediaType;
  /**
   * May be null, since neither the constructor nor the Builder requires it. When set, it holds
   * separate lists for URI parameters, query parameters and headers.
   */
  private final HttpRequestDataExpressionBindingDescriptor bindings;

  public HttpRequestDataExpressionDescriptor(String path, HttpMethodDescriptor method, String outputMediaType, HttpRequestDataExpressionBindingDescriptor bindings, DescriptorElementLocation location) {
    super(location);
    this.path = path;
    this.method = method;
    this.outputMediaType = outputMediaType;
    this.bindings = bindings;
  }

  public String getPath() {
    return path;
  }

  public HttpMethodDescriptor getMethod() {
    return method;
  }

  public String getOutputMediaType() {
    return outputMediaType;
  }

  public HttpRequestDataExpressionBindingDescriptor getBindings() {
    return bindings;
  }

  public static Builder builder() {
    return new Builder();
  }

  /** Builder of {@link HttpRequestDataExpressionDescriptor}; unset values stay null. */
  public static class Builder {

    private String path;
    private HttpMethodDescriptor method;
    private String outputMediaType;
    private HttpRequestDataExpressionBindingDescriptor bindings;
    private DescriptorElementLocation location;

    public Builder path(String path) {
      this.path = path;
      return this;
    }

    public Builder method(HttpMethodDescriptor method) {
      this.method = method;
      return this;
    }

    public Builder outputMediaType(String outputMediaType) {
      this.outputMediaType = outputMediaType;
      return this;
    }

    public Builder bindings(HttpRequestDataExpressionBindingDescriptor bindings) {
      this.bindings = bindings;
      return this;
    }

    public Builder location(DescriptorElementLocation location) {
      this.location = location;
      return this;
    }

    /**
     * Builds a new descriptor on each call, so one Builder can be reused to make several requests
     * that differ in a single field.
     */
    public HttpRequestDataExpressionDescriptor build() {
      return new HttpRequestDataExpressionDescriptor(path, method, outputMediaType, bindings, location);
    }
  }
}
