/*
 * Groups the bindings of one request by where each value goes: URI parameters, query parameters,
 * headers and multipart body parts. It also holds one expression for the whole request body.
 * Instances come from the constructor or from the nested builder, whose build passes the six
 * values by position. Anything not set stays null, so callers see null rather than an empty list
 * for a kind with no bindings.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

import java.util.List;

/**
 * Values bound to the parameters and body of a request, each by an expression.
 */
public class ParameterBindingsDescriptor extends DescriptorElement {

  /**
   * Every list holds ParameterBindingDescriptor entries. Which kind an entry is depends only on
   * the list it sits in.
   */
  private final List<ParameterBindingDescriptor> uriParameters;
  private final List<ParameterBindingDescriptor> queryParameters;
  private final List<ParameterBindingDescriptor> headers;
  private final List<ParameterBindingDescriptor> bodyParts;
  /**
   * An expression for the entire body, kept separate from the per-part bindings in bodyParts.
   * Nothing here checks one against the other, so both may be set.
   */
  private final String requestBodyExpression;

  /**
   * Keeps the lists by reference, so changes a caller later makes to them show through the
   * getters.
   */
  public ParameterBindingsDescriptor(List<ParameterBindingDescriptor> uriParameters, List<ParameterBindingDescriptor> queryParameters, List<ParameterBindingDescriptor> headers, List<ParameterBindingDescriptor> bodyParts, String requestBodyExpression, DescriptorElementLocation location) {
    super(location);
    this.uriParameters = uriParameters;
    this.queryParameters = queryParameters;
    this.headers = headers;
    this.bodyParts = bodyParts;
    this.requestBodyExpression = requestBodyExpression;
  }

  public List<ParameterBindingDescriptor> getUriParameters() {
    return uriParameters;
  }

  public List<ParameterBindingDescriptor> getQueryParameters() {
    return queryParameters;
  }

  public List<ParameterBindingDescriptor> getHeaders() {
    return headers;
  }

  public List<ParameterBindingDescriptor> getBodyParts() {
    return bodyParts;
  }

  public String getRequestBodyExpression() {
    return requestBodyExpression;
  }

  /**
   * Returns a new builder with every value null.
   */
  public static Builder builder() {
    return new Builder();
  }

  /** Builder of {@link ParameterBindingsDescriptor}; unset values stay null. */
  public static class Builder {

    private List<ParameterBindingDescriptor> uriParameters;
    private List<ParameterBindingDescriptor> queryParameters;
    private List<ParameterBindingDescriptor> headers;
    private List<ParameterBindingDescriptor> bodyParts;
    private String requestBodyExpression;
    /**
     * Passed to DescriptorElement rather than stored here.
     */
    private DescriptorElementLocation location;

    public Builder uriParameters(List<ParameterBindingDescriptor> uriParameters) {
      this.uriParameters = uriParameters;
      return this;
    }

    public Builder queryParameters(List<ParameterBindingDescriptor> queryParameters) {
      this.queryParameters = queryParameters;
      return this;
    }

    public Builder headers(List<ParameterBindingDescriptor> headers) {
      this.headers = headers;
      return this;
    }

    public Builder bodyParts(List<ParameterBindingDescriptor> bodyParts) {
      this.bodyParts = bodyParts;
      return this;
    }

    public Builder requestBodyExpression(String requestBodyExpression) {
      this.requestBodyExpression = requestBodyExpression;
      return this;
    }

    public Builder location(DescriptorElementLocation location) {
      this.location = location;
      return this;
    }

    /**
     * The argument order must match the constructor. The four list parameters share one type, so
     * swapping two of them would still compile.
     */
    public ParameterBindingsDescriptor build() {
      return new ParameterBindingsDescriptor(uriParameters, queryParameters, headers, bodyParts, requestBodyExpression, location);
    }
  }
}
