package com.garletia.connectivity.rest.commons.api.interception.descriptor;

/**
 * Applies its delegate only to responses whose status code meets the precondition.
 */
public class PreconditionHttpResponseInterceptorDelegateDescriptor implements HttpResponseInterceptorDescriptor {

  private final Precondition precondition;
  private final HttpResponseInterceptorDescriptor delegateDescriptor;

  public PreconditionHttpResponseInterceptorDelegateDescriptor(Precondition precondition,
                                                               HttpResponseInterceptorDescriptor delegateDescriptor) {
    this.precondition = precondition;
    this.delegateDescriptor = delegateDescriptor;
  }

  public Precondition getPrecondition() {
    return precondition;
  }

  public HttpResponseInterceptorDescriptor getDelegateDescriptor() {
    return delegateDescriptor;
  }

  @Override
  public void accept(HttpResponseInterceptorDescriptorVisitor visitor) {
    visitor.visit(this);
  }

  /**
   * A condition on the status code of a response.
   */
  public interface Precondition {

    boolean match(int statusCode);
  }
}
