/*
 * Groups interceptor descriptors under one descriptor. accept hands the whole group to the
 * visitor, which reads the list through the getter and decides how the members are applied.
 */
package com.garletia.connectivity.rest.commons.api.interception.descriptor;

import java.util.List;

/**
 * Applies its descriptors one after the other.
 */
public class CompositeHttpResponseInterceptorDescriptor implements HttpResponseInterceptorDescriptor {

  private final List<HttpResponseInterceptorDescriptor> httpResponseInterceptorDescriptors;

  /**
   * The list is kept as given, so later changes made by the caller show through the getter.
   */
  public CompositeHttpResponseInterceptorDescriptor(List<HttpResponseInterceptorDescriptor> descriptors) {
    this.httpResponseInterceptorDescriptors = descriptors;
  }

  public List<HttpResponseInterceptorDescriptor> getHttpResponseInterceptorDescriptors() {
    return httpResponseInterceptorDescriptors;
  }

  @Override
  public void accept(HttpResponseInterceptorDescriptorVisitor visitor) {
    visitor.visit(this);
  }
}
