package com.garletia.connectivity.rest.commons.api.interception.descriptor;

import com.garletia.connectivity.rest.commons.api.interception.descriptor.builder.HttpResponseInterceptorDescriptorBuilder;

/**
 * Describes how the responses of a connector are rewritten before operations see them.
 */
public interface HttpResponseInterceptorDescriptor {

  static HttpResponseInterceptorDescriptorBuilder builder() {
    return new HttpResponseInterceptorDescriptorBuilder();
  }

  void accept(HttpResponseInterceptorDescriptorVisitor visitor);
}
