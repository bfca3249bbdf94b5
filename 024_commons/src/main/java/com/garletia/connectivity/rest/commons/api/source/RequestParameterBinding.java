package com.garletia.connectivity.rest.commons.api.source;

import com.garletia.connectivity.rest.commons.api.binding.HttpRequestBinding;

/**
 * The URI parameters, query parameters, headers and body of a polling source request, each bound to an
 * expression or a literal.
 */
public class RequestParameterBinding extends HttpRequestBinding {

  public void body(String ignored, String expression) {
    body(expression);
  }
}
