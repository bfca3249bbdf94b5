package com.garletia.connectivity.rest.commons.internal.model.dataexpressions;

import java.util.ArrayList;
import java.util.List;

import com.garletia.connectivity.rest.commons.internal.model.common.Expression;

/**
 * The headers, query parameters and URI parameters of an {@link HttpRequestDataExpression}, each given by an
 * expression.
 */
public class HttpRequestDataExpressionBinding {

  private final List<Argument> headers = new ArrayList<>();
  private final List<Argument> queryParameters = new ArrayList<>();
  private final List<Argument> uriParameters = new ArrayList<>();

  public List<Argument> getHeaders() {
    return headers;
  }

  public List<Argument> getQueryParameters() {
    return queryParameters;
  }

  public List<Argument> getUriParameters() {
    return uriParameters;
  }

  /**
   * A parameter name and the expression of its value.
   */
  public static class Argument {

    private final String name;
    private final Expression value;

    public Argument(String name, Expression value) {
      this.name = name;
      this.value = value;
    }

    public String getName() {
      return name;
    }

    public Expression getValue() {
      return value;
    }
  }
}
