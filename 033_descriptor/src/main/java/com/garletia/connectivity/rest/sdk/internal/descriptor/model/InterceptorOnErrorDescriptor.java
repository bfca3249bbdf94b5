/*
 * Error branch of an interceptor: an ordered list of expression conditions with their outputs,
 * plus a fallback output. It has no location.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

import java.util.List;

public class InterceptorOnErrorDescriptor {

  private final List<InterceptorCondition> conditions;
  private final InterceptorOutput defaultCondition;

  public InterceptorOnErrorDescriptor(List<InterceptorCondition> conditions,
      InterceptorOutput defaultCondition) {
    this.conditions = conditions;
    this.defaultCondition = defaultCondition;
  }

  public List<InterceptorCondition> getConditions() {
    return conditions;
  }

  public InterceptorOutput getDefaultCondition() {
    return defaultCondition;
  }
}
