/*
 * Pairs an expression string with the interceptor output chosen for it. Unlike most models here it
 * has no location.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

public class InterceptorCondition {

  private final String expression;
  private final InterceptorOutput interceptorOutput;

  public InterceptorCondition(String expression, InterceptorOutput interceptorOutput) {
    this.expression = expression;
    this.interceptorOutput = interceptorOutput;
  }

  public String getExpression() {
    return expression;
  }

  public InterceptorOutput getInterceptorOutput() {
    return interceptorOutput;
  }
}
