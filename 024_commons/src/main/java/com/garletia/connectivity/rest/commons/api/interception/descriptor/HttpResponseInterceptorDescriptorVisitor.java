/*
 * One visit overload per descriptor kind; a descriptor's accept, as the precondition descriptor's
 * does, passes itself to the overload for its own type.
 */
package com.garletia.connectivity.rest.commons.api.interception.descriptor;

/**
 * Visits each kind of {@link HttpResponseInterceptorDescriptor}.
 */
public interface HttpResponseInterceptorDescriptorVisitor {

  void visit(ExpressionHttpResponseInterceptorDescriptor descriptor);

  void visit(PreconditionHttpResponseInterceptorDelegateDescriptor descriptor);

  void visit(CompositeHttpResponseInterceptorDescriptor descriptor);
}
