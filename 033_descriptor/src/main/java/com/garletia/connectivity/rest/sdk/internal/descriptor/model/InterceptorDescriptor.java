/*
 * Groups an interceptor's error handling and success handling descriptors under one source
 * location. Either part may be null, since the constructor does not check its arguments.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

public class InterceptorDescriptor extends DescriptorElement {

  private final InterceptorOnErrorDescriptor interceptorOnError;
  private final InterceptorOnSuccessDescriptor interceptorOnSuccess;

  public InterceptorDescriptor(InterceptorOnErrorDescriptor interceptorOnError,
      InterceptorOnSuccessDescriptor interceptorOnSuccess, DescriptorElementLocation location) {
    super(location);
    this.interceptorOnError = interceptorOnError;
    this.interceptorOnSuccess = interceptorOnSuccess;
  }

  public InterceptorOnErrorDescriptor getInterceptorOnError() {
    return interceptorOnError;
  }

  public InterceptorOnSuccessDescriptor getInterceptorOnSuccess() {
    return interceptorOnSuccess;
  }
}
