package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

import java.util.List;

/**
 * Bindings of auxiliary parameters: the request parameters and body each bound by an expression.
 */
public class AuxiliarParameterBindingsDescriptor extends DescriptorElement {

  private final List<AuxiliarParameterBindingDescriptor> uriParameters;
  private final List<AuxiliarParameterBindingDescriptor> queryParameters;
  private final List<AuxiliarParameterBindingDescriptor> headers;
  private final List<AuxiliarBodyBindingDescriptor> bodyBindings;
  private final String requestBodyExpression;

  public AuxiliarParameterBindingsDescriptor(List<AuxiliarParameterBindingDescriptor> uriParameters, List<AuxiliarParameterBindingDescriptor> queryParameters, List<AuxiliarParameterBindingDescriptor> headers, List<AuxiliarBodyBindingDescriptor> bodyBindings, String requestBodyExpression, DescriptorElementLocation location) {
    super(location);
    this.uriParameters = uriParameters;
    this.queryParameters = queryParameters;
    this.headers = headers;
    this.bodyBindings = bodyBindings;
    this.requestBodyExpression = requestBodyExpression;
  }

  public List<AuxiliarParameterBindingDescriptor> getUriParameters() {
    return uriParameters;
  }

  public List<AuxiliarParameterBindingDescriptor> getQueryParameters() {
    return queryParameters;
  }

  public List<AuxiliarParameterBindingDescriptor> getHeaders() {
    return headers;
  }

  public List<AuxiliarBodyBindingDescriptor> getBodyBindings() {
    return bodyBindings;
  }

  public String getRequestBodyExpression() {
    return requestBodyExpression;
  }
}
