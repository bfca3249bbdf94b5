package com.garletia.connectivity.rest.commons.api.source;

import java.util.ArrayList;
import java.util.List;

import com.garletia.connectivity.rest.commons.api.binding.ParameterBinding;

/**
 * The URI parameters, query parameters, headers and body of a polling source request, each bound to an
 * expression or a literal.
 */
public class RequestParameterBinding {

  private final List<Binding> uriParams = new ArrayList<>();
  private final List<Binding> queryParams = new ArrayList<>();
  private final List<Binding> headers = new ArrayList<>();
  private String body;

  public void addUriParamBinding(String name, String expression) {
    uriParams.add(new Binding(name, expression));
  }

  public void addQueryParamBinding(String name, String expression) {
    queryParams.add(new Binding(name, expression));
  }

  public void addHeaderBinding(String name, String expression) {
    headers.add(new Binding(name, expression));
  }

  public void body(String ignored, String expression) {
    this.body = expression;
  }

  public List<Binding> getUriParams() {
    return uriParams;
  }

  public List<Binding> getQueryParams() {
    return queryParams;
  }

  public List<Binding> getHeaders() {
    return headers;
  }

  public String getBody() {
    return body;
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

  /**
   * One bound parameter.
   */
  public static class Binding extends ParameterBinding {

    public Binding(String key, String value) {
      super(key, value);
    }
  }
}
