/*
 * Runs one HTTP request as a data expression. evaluate() reads the configuration, the connection
 * and the expression language from the evaluation context's properties. It builds a
 * RestRequestBuilder from the connection's base URI, the path template and the method, then adds
 * URI parameters, headers and query parameters in that order. Each parameter value comes from
 * evaluating its binding expression and turning the result into a string through the expression
 * language. The finished builder goes to RequestStreamingUtils together with the output media
 * type, and whatever that call returns is the value of the expression.
 */
package com.garletia.connectivity.rest.commons.internal.model.dataexpressions;

import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.internal.model.common.EvaluationContext;
import com.garletia.connectivity.rest.commons.internal.model.common.Expression;
import com.garletia.connectivity.rest.commons.internal.util.RequestStreamingUtils;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;

import java.util.Locale;
import java.util.Optional;

import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.http.api.HttpConstants;

/**
 * This class models a data expression for an HttpRequest that will return an object containing the response and other data of interest for the response.
 * Internally, this is done by representing it with a Result result.
 * This combined with the {@link SequenceCompositeDataExpression} allows to chain the request executions.
 */
public class HttpRequestDataExpression implements DataExpression {

  /**
   * Name under which each evaluated parameter value is bound. The same name is also the script
   * that getParameterValue evaluates, so the expression language just reads the bound value back
   * as a string.
   */
  public static final String CUSTOM_BINDING = "customBinding";

  private final String path;
  private final String method;
  private final MediaType outputMediaType;
  /**
   * May be null; getBindings wraps it in an Optional so that, in that case, no URI parameters,
   * headers or query parameters are added.
   */
  private final HttpRequestDataExpressionBinding bindings;

  public HttpRequestDataExpression(String path, String method, MediaType outputMediaType,
                                   HttpRequestDataExpressionBinding bindings) {
    this.path = path;
    this.method = method;
    this.outputMediaType = outputMediaType;
    this.bindings = bindings;
  }

  @Override
  public Object evaluate(EvaluationContext evaluationContext) {
    // getRestRequestBuilder resolves the configuration and the connection again using the same
    // property names, so both lookups return whatever the context holds under those keys.
    RestConfiguration configuration =
        (RestConfiguration) evaluationContext.resolveProperty(EvaluationContext.PROPERTY_CONFIGURATION);
    RestConnection connection = (RestConnection) evaluationContext.resolveProperty(EvaluationContext.PROPERTY_CONNECTION);
    RestRequestBuilder restRequestBuilder = getRestRequestBuilder(evaluationContext);

    return RequestStreamingUtils.doRequestAndConsumeString(connection,
                                                           configuration,
                                                           restRequestBuilder,
                                                           outputMediaType,
                                                           (ExpressionLanguage) evaluationContext
                                                               .resolveProperty(EvaluationContext.PROPERTY_EXPRESSION_LANGUAGE));

  }

  private String getPathTemplate() {
    return path;
  }

  private Optional<HttpRequestDataExpressionBinding> getBindings() {
    return Optional.ofNullable(bindings);
  }

  private RestRequestBuilder getRestRequestBuilder(EvaluationContext evaluationContext) {
    RestConfiguration configuration =
        (RestConfiguration) evaluationContext.resolveProperty(EvaluationContext.PROPERTY_CONFIGURATION);
    RestConnection connection = (RestConnection) evaluationContext.resolveProperty(EvaluationContext.PROPERTY_CONNECTION);

    // The method name is upper-cased with Locale.ROOT, so "get" becomes GET whatever the default
    // locale is. Method.valueOf throws IllegalArgumentException for a name that is not an HTTP
    // method constant, such as "fetch".
    RestRequestBuilder restRequestBuilder = new RestRequestBuilder(connection.getBaseUri(),
                                                                   getPathTemplate(),
                                                                   HttpConstants.Method.valueOf(method.toUpperCase(Locale.ROOT)));

    // The response interceptor is only set when the configuration provides one; otherwise the
    // builder keeps its own default.
    if (configuration.getResponseInterceptorDescriptor() != null) {
      restRequestBuilder.responseInterceptorDescriptor(configuration.getResponseInterceptorDescriptor());
    }

    addUriParams(evaluationContext, restRequestBuilder);

    // Headers and query parameters are added only when bindings exist; each value goes through
    // getParameterValue with the same evaluation context.
    getBindings().ifPresent(httpRequestDataExpressionBinding -> {
      // Add headers and query params if present.
      httpRequestDataExpressionBinding.getHeaders().
          forEach(header -> restRequestBuilder.addHeader(header.getName(), getParameterValue(header.getValue(), evaluationContext)));

      httpRequestDataExpressionBinding.getQueryParameters()
          .forEach(queryParameter -> restRequestBuilder.addQueryParam(queryParameter.getName(),
                                                                      getParameterValue(queryParameter.getValue(),
                                                                                        evaluationContext)));
    });

    return restRequestBuilder;
  }

  /**
   * Adds one URI parameter per binding entry, with the value evaluated against the current
   * context; nothing is added when there are no bindings.
   */
  private void addUriParams(EvaluationContext evaluationContext, RestRequestBuilder restRequestBuilder) {
    this.getBindings().ifPresent(httpRequestDataExpressionBinding -> httpRequestDataExpressionBinding.getUriParameters()
        .forEach(uriParameter -> restRequestBuilder.addUriParam(uriParameter.getName(),
                                                                getParameterValue(uriParameter.getValue(), evaluationContext))));
  }

  /**
   * Evaluates the binding expression, wraps the raw result in a TypedValue bound as customBinding,
   * and asks the expression language for that binding as DataType.STRING. For example, a result of
   * 42 is bound as a number and read back as the text "42", which is then cast to String.
   */
  private String getParameterValue(Expression expression, EvaluationContext evaluationContext) {
    // Evaluate the value of the variable
    Object result = expression.evaluate(evaluationContext);
    // Generate a TypedValue and add it as a binding in a BindingContext that can
    // be accessed by the expression language interpreter
    TypedValue<?> value = TypedValue.of(result);
    BindingContext build = BindingContext.builder().addBinding(CUSTOM_BINDING, value).build();

    // Evaluate the expression against the build instance
    ExpressionLanguage expressionLanguage =
        (ExpressionLanguage) evaluationContext.resolveProperty(EvaluationContext.PROPERTY_EXPRESSION_LANGUAGE);
    TypedValue<?> parameterValue = expressionLanguage.evaluate(CUSTOM_BINDING, DataType.STRING, build);

    // We return the string value
    return (String) parameterValue.getValue();

  }
}
