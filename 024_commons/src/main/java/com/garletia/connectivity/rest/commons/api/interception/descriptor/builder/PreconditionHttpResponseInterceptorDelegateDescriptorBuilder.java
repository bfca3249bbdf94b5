/*
 * Builds one precondition descriptor: a status-code matcher plus the expression interceptors for
 * responses it accepts. Each expression call fills a fresh ExpressionBuilder through its
 * configurer and turns the five strings into an expression descriptor at once, appended in call
 * order. Build wraps the collected descriptors under the matcher.
 */
package com.garletia.connectivity.rest.commons.api.interception.descriptor.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import com.garletia.connectivity.rest.commons.api.interception.descriptor.CompositeHttpResponseInterceptorDescriptor;
import com.garletia.connectivity.rest.commons.api.interception.descriptor.ExpressionHttpResponseInterceptorDescriptor;
import com.garletia.connectivity.rest.commons.api.interception.descriptor.HttpResponseInterceptorDescriptor;
import com.garletia.connectivity.rest.commons.api.interception.descriptor.PreconditionHttpResponseInterceptorDelegateDescriptor;

/**
 * Builds the interceptors that apply to responses whose status code matches: each {@link #expression} adds one,
 * applied in order.
 */
public class PreconditionHttpResponseInterceptorDelegateDescriptorBuilder {

  /**
   * A condition on the status code of a response.
   */
  public interface Matcher {

    /**
     * Called with the response's status code; a lambda such as code -> code >= 400 makes the rule
     * apply to 4xx and 5xx responses.
     */
    boolean match(int statusCode);
  }

  private final Matcher matcher;
  /**
   * Filled by expression in call order; the same order is kept in the composite build makes.
   */
  private final List<HttpResponseInterceptorDescriptor> delegates = new ArrayList<>();

  public PreconditionHttpResponseInterceptorDelegateDescriptorBuilder(Matcher matcher) {
    this.matcher = matcher;
  }

  public PreconditionHttpResponseInterceptorDelegateDescriptorBuilder expression(Consumer<ExpressionBuilder> configurer) {
    ExpressionBuilder builder = new ExpressionBuilder();
    configurer.accept(builder);
    // Values are read once the configurer returns, so setters called after that are lost; any
    // expression left unset is passed on as null.
    delegates.add(new ExpressionHttpResponseInterceptorDescriptor(builder.matchExpression, builder.statusCodeExpression,
                                                                  builder.reasonPhraseExpression, builder.headersExpression,
                                                                  builder.bodyExpression));
    return this;
  }

  public PreconditionHttpResponseInterceptorDelegateDescriptor build() {
    // A single delegate is used unwrapped; with zero or several, all go into a composite, so one
    // expression call yields the expression descriptor itself.
    return new PreconditionHttpResponseInterceptorDelegateDescriptor(matcher, delegates.size() == 1 ? delegates.get(0)
        : new CompositeHttpResponseInterceptorDescriptor(delegates));
  }

  /**
   * The expressions of one interceptor; the match expression defaults to always.
   */
  public static class ExpressionBuilder {

    /**
     * The only field with a default: a rule that sets no match expression applies its interceptor
     * to every response the matcher lets through.
     */
    private String matchExpression = "#[true]";
    private String statusCodeExpression;
    private String reasonPhraseExpression;
    private String headersExpression;
    private String bodyExpression;

    public ExpressionBuilder matchExpression(String matchExpression) {
      this.matchExpression = matchExpression;
      return this;
    }

    public ExpressionBuilder statusCodeExpression(String statusCodeExpression) {
      this.statusCodeExpression = statusCodeExpression;
      return this;
    }

    public ExpressionBuilder reasonPhraseExpression(String reasonPhraseExpression) {
      this.reasonPhraseExpression = reasonPhraseExpression;
      return this;
    }

    public ExpressionBuilder headersExpression(String headersExpression) {
      this.headersExpression = headersExpression;
      return this;
    }

    public ExpressionBuilder bodyExpression(String bodyExpression) {
      this.bodyExpression = bodyExpression;
      return this;
    }
  }
}
