package com.garletia.connectivity.rest.commons.api.interception.descriptor;

/**
 * Describes how the responses of a connector are rewritten before operations see them.
 */
public interface HttpResponseInterceptorDescriptor {

  void accept(HttpResponseInterceptorDescriptorVisitor visitor);
}
