/*
 * Pairs a status-code matcher with the descriptor to apply when it matches; accept hands the pair
 * to the visitor's precondition overload, which reads both through the getters.
 */
package com.garletia.connectivity.rest.commons.api.interception.descriptor;

import com.garletia.connectivity.rest.commons.api.interception.descriptor.builder.PreconditionHttpResponseInterceptorDelegateDescriptorBuilder.Matcher;

/**
 * Applies its delegate only to responses whose status code meets the precondition.
 */
public class PreconditionHttpResponseInterceptorDelegateDescriptor implements HttpResponseInterceptorDescriptor {

  private final Matcher precondition;
  /**
   * The precondition builder sets this to its single expression descriptor, or to a composite of
   * them when it holds none or several.
   */
  private final HttpResponseInterceptorDescriptor delegateDescriptor;

  public PreconditionHttpResponseInterceptorDelegateDescriptor(Matcher precondition,
                                                               HttpResponseInterceptorDescriptor delegateDescriptor) {
    this.precondition = precondition;
    this.delegateDescriptor = delegateDescriptor;
  }

  public Matcher getPrecondition() {
    return precondition;
  }

  public HttpResponseInterceptorDescriptor getDelegateDescriptor() {
    return delegateDescriptor;
  }

  @Override
  public void accept(HttpResponseInterceptorDescriptorVisitor visitor) {
    visitor.visit(this);
  }
}
