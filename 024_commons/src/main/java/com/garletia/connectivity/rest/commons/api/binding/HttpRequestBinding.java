package com.garletia.connectivity.rest.commons.api.binding;

import java.util.ArrayList;
import java.util.List;

/**
 * The URI parameters, query parameters and headers of a request, each bound to an expression.
 */
public class HttpRequestBinding {

  private final List<ParameterBinding> uriParams = new ArrayList<>();
  private final List<ParameterBinding> queryParams = new ArrayList<>();
  private final List<ParameterBinding> headers = new ArrayList<>();
  private String body;

  public HttpRequestBinding addUriParamBinding(String name, String expression) {
    uriParams.add(new ParameterBinding(name, expression));
    return this;
  }

  public HttpRequestBinding addQueryParamBinding(String name, String expression) {
    queryParams.add(new ParameterBinding(name, expression));
    return this;
  }

  public HttpRequestBinding addHeaderBinding(String name, String expression) {
    headers.add(new ParameterBinding(name, expression));
    return this;
  }

  public HttpRequestBinding body(String expression) {
    this.body = expression;
    return this;
  }

  /**
   * The body expression, as the generated bindings set it: the request body, or, in a response binding, the
   * operation's output over the response.
   */
  public HttpRequestBinding setBody(String expression) {
    return body(expression);
  }

  public String getBody() {
    return body;
  }

  public List<ParameterBinding> getUriParams() {
    return uriParams;
  }

  public List<ParameterBinding> getQueryParams() {
    return queryParams;
  }

  public List<ParameterBinding> getHeaders() {
    return headers;
  }

  public List<String> getAllBindingExpressions() {
    List<String> expressions = new ArrayList<>();
    uriParams.forEach(b -> expressions.add(b.getValue()));
    queryParams.forEach(b -> expressions.add(b.getValue()));
    headers.forEach(b -> expressions.add(b.getValue()));
    if (body != null) {
      expressions.add(body);
    }
    return expressions;
  }
}
