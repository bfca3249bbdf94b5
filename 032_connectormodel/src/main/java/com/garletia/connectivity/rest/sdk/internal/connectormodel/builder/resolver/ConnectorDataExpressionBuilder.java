/*
 * Converts descriptor request expressions into HttpRequestDataExpression objects and script text
 * into DataWeave script expressions. The URI parameters, query parameters and headers of a request
 * binding each go through the same argument conversion, which tolerates missing lists and missing
 * values.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.resolver;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.HTTPMethod;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dataexpression.httprequest.HttpRequestBinding;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dataexpression.httprequest.HttpRequestDataExpression;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dataexpression.script.DwScriptDataExpression;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dataexpression.script.ScriptDataExpression;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.expression.DataWeaveExpression;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.generic.Argument;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.common.ArgumentDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.dataexpressions.HttpRequestDataExpressionBindingDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.dataexpressions.HttpRequestDataExpressionDescriptor;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Turns the data expressions of the descriptor (requests and scripts) into the model's.
 */
public class ConnectorDataExpressionBuilder {

  /** Null for a null descriptor. */
  public HttpRequestDataExpression buildHttpRequestDataExpression(HttpRequestDataExpressionDescriptor descriptor) {
    if (descriptor == null) {
      return null;
    }
    // Without bindings the request gets a null binding rather than a binding with empty lists.
    HttpRequestDataExpressionBindingDescriptor bindings = descriptor.getBindings();
    HttpRequestBinding binding = bindings == null ? null
        : new HttpRequestBinding(arguments(bindings.getUriParameters()), arguments(bindings.getQueryParameters()),
                                 arguments(bindings.getHeaders()));
    // A missing method defaults to GET; otherwise the method's name is mapped through
    // HTTPMethod.fromString.
    HTTPMethod method = descriptor.getMethod() == null ? HTTPMethod.GET : HTTPMethod.fromString(descriptor.getMethod().getName());
    return new HttpRequestDataExpression(descriptor.getPath(), method, binding, descriptor.getOutputMediaType());
  }

  /** A DataWeave script expression, or null for a blank script. */
  public ScriptDataExpression buildScriptDataExpression(String script) {
    // isBlank covers null, empty and whitespace-only text, so "  " gives null just as null does.
    return StringUtils.isBlank(script) ? null : new DwScriptDataExpression(script);
  }

  private List<Argument> arguments(List<ArgumentDescriptor> arguments) {
    // A null list becomes an empty list, so a descriptor binding only headers yields empty URI and
    // query lists, not null ones.
    if (arguments == null) {
      return Collections.emptyList();
    }
    // Each argument keeps its name; a missing value becomes a DataWeaveExpression with null text,
    // never a null expression.
    return arguments.stream()
        .map(a -> new Argument(a.getName(), new DataWeaveExpression(a.getValue() == null ? null : a.getValue().getExpression())))
        .collect(Collectors.toList());
  }
}
