package com.garletia.connectivity.rest.commons.api.binding;

/**
 * Bindings of the same kinds as {@link HttpRequestBinding}, read from the response of an operation.
 */
public class HttpResponseBinding extends HttpRequestBinding {

  /**
   * The expression over the response whose value is the operation's output.
   */
  public HttpResponseBinding setBody(String expression) {
    body(expression);
    return this;
  }
}
