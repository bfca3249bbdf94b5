/*
 * Holds the five expressions of a response rewrite as plain data; nothing is evaluated here. The
 * visitor passed to accept reads them through the getters and does the rewriting, and the match
 * expression decides whether a response is rewritten at all.
 */
package com.garletia.connectivity.rest.commons.api.interception.descriptor;

/**
 * Rewrites a response whose match expression holds: each non-null expression gives the new status code, reason
 * phrase, headers or body.
 */
public class ExpressionHttpResponseInterceptorDescriptor implements HttpResponseInterceptorDescriptor {

  private final String matchExpression;
  private final String statusCodeExpression;
  private final String reasonPhraseExpression;
  private final String headersExpression;
  private final String bodyExpression;

  /**
   * The arguments are stored without checks, in the order match, status code, reason phrase,
   * headers, body; all five are strings, so swapping two still compiles.
   */
  public ExpressionHttpResponseInterceptorDescriptor(String matchExpression, String statusCodeExpression,
                                                     String reasonPhraseExpression, String headersExpression,
                                                     String bodyExpression) {
    this.matchExpression = matchExpression;
    this.statusCodeExpression = statusCodeExpression;
    this.reasonPhraseExpression = reasonPhraseExpression;
    this.headersExpression = headersExpression;
    this.bodyExpression = bodyExpression;
  }

  public String getMatchExpression() {
    return matchExpression;
  }

  public String getStatusCodeExpression() {
    return statusCodeExpression;
  }

  public String getReasonPhraseExpression() {
    return reasonPhraseExpression;
  }

  public String getHeadersExpression() {
    return headersExpression;
  }

  public String getBodyExpression() {
    return bodyExpression;
  }

  @Override
  public void accept(HttpResponseInterceptorDescriptorVisitor visitor) {
    // The visit overload for this class is chosen at compile time, so each descriptor type needs
    // its own visit method on the visitor.
    visitor.visit(this);
  }
}
