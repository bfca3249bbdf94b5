/*
 * Immutable model of an auxiliary parameter's request bindings: separate lists for URI parameters,
 * query parameters, headers and multipart body bindings, plus an expression string, tied to a
 * source location.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

import java.util.List;

public class AuxiliarParameterRequestBindingsDescriptor extends DescriptorElement {

  private final List<AuxiliarParameterBindingDescriptor> uriParameters;
  private final List<AuxiliarParameterBindingDescriptor> queryParameters;
  private final List<AuxiliarParameterBindingDescriptor> headers;
  private final List<AuxiliarParameterBindingDescriptor> multiPartBodyBindings;
  /**
   * Stored as plain text. No parsing or checking happens in this class.
   */
  private final String weaveExpression;

  /**
   * The four lists share one element type, so passing them in the wrong order compiles but mixes
   * up binding kinds. Each list is stored by reference, without a copy.
   */
  public AuxiliarParameterRequestBindingsDescriptor(List<AuxiliarParameterBindingDescriptor> uriParameters,
                                                    List<AuxiliarParameterBindingDescriptor> queryParameters,
                                                    List<AuxiliarParameterBindingDescriptor> headers,
                                                    List<AuxiliarParameterBindingDescriptor> multipartBodyBindings,
                                                    String weaveExpression, DescriptorElementLocation location) {
    super(location);
    this.uriParameters = uriParameters;
    this.queryParameters = queryParameters;
    this.headers = headers;
    this.multiPartBodyBindings = multipartBodyBindings;
    this.weaveExpression = weaveExpression;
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

  /**
   * Returns the list passed as multipartBodyBindings. The getter name differs from the field name.
   */
  public List<AuxiliarParameterBindingDescriptor> getBodyBindings() {
    return multiPartBodyBindings;
  }

  public String getWeaveExpression() {
    return weaveExpression;
  }
}
