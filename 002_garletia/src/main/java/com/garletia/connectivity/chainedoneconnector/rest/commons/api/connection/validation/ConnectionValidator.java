/*
 * Judges a connection test response. The status code is checked first against the accepted set,
 * and a mismatch fails without reading the body. After that, the body and attributes are bound
 * once into a context. Each configured validation expression is then evaluated in order against
 * that context, and the first failure becomes the result. Failures carry either a fixed message or
 * one rendered from the validation's error template expression.
 */
package com.garletia.connectivity.chainedoneconnector.rest.commons.api.connection.validation;

import static com.garletia.connectivity.chainedoneconnector.rest.commons.internal.util.ConnectionValidationUtils.connectionExceptionResult;
import static com.garletia.connectivity.chainedoneconnector.rest.commons.internal.util.RestSdkUtils.consumeStringAndClose;
import static com.garletia.connectivity.chainedoneconnector.rest.commons.internal.util.RestSdkUtils.isBlank;
import static com.garletia.connectivity.chainedoneconnector.rest.commons.internal.util.RestSdkUtils.isNotBlank;
import static java.lang.String.format;
import static org.mule.runtime.api.metadata.MediaType.APPLICATION_JSON;
import static org.slf4j.LoggerFactory.getLogger;

import com.garletia.connectivity.chainedoneconnector.rest.commons.api.operation.HttpResponseAttributes;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;

import org.mule.runtime.api.connection.ConnectionValidationResult;
import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.el.ValidationResult;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.core.api.expression.ExpressionRuntimeException;
import org.mule.runtime.http.api.domain.message.response.HttpResponse;
import org.slf4j.Logger;

public final class ConnectionValidator {

  /**
   * Used only when an error template expression throws.
   */
  private static final Logger LOGGER = getLogger(ConnectionValidator.class);

  /**
   * Unpacks the settings; the test path and HTTP method are not read here.
   */
  public static ConnectionValidationResult validateConnectionResponse(HttpResponse response,
      ConnectionValidationSettings connectionValidationSettings) {

    return ConnectionValidator.validateConnectionResponse(response, connectionValidationSettings.getValidStatusCodes(),
        connectionValidationSettings.getExpressionLanguage(), connectionValidationSettings.getTestConnectionValidations(),
        connectionValidationSettings.getResponseMediaType());

  }

  private static ConnectionValidationResult validateConnectionResponse(HttpResponse response, Set<Integer> validStatusCodes,
      ExpressionLanguage expressionLanguage, List<TestConnectionValidation> testConnectionValidations,
      MediaType responseMediaType) {
    // Example: the accepted set is {200, 204} and the status is 500. The message lists 500 and the
    // codes in set iteration order, such as "[200, 204]".
    if (validStatusCodes.stream().noneMatch(x -> x.equals(response.getStatusCode()))) {

      StringJoiner statusCodeJoiner = new StringJoiner(", ");
      validStatusCodes.forEach(x -> statusCodeJoiner.add(x.toString()));

      return connectionExceptionResult(format("Server responded with status code %s. Expected status code were: [%s]",
          response.getStatusCode(), statusCodeJoiner.toString()));
    }

    // Built once, so the body is consumed a single time and shared by all expressions.
    BindingContext context = buildValidationResponseContext(response, responseMediaType);
    for (TestConnectionValidation expression : testConnectionValidations) {
      ConnectionValidationResult validationResult = validateExpression(context, expressionLanguage, expression);
      if (!validationResult.isValid()) {
        return validationResult;
      }
    }

    return ConnectionValidationResult.success();
  }


  private static ConnectionValidationResult validateExpression(BindingContext bindingContext,
                                                               ExpressionLanguage expressionLanguage,
                                                               TestConnectionValidation testConnectionValidation) {

    String validationExp = testConnectionValidation.getValidationExpression();
    // A null or blank expression counts as passing.
    if (!isNotBlank(validationExp)) {
      return ConnectionValidationResult.success();
    }
    // Syntax is checked before evaluation, so a malformed expression gets its own message instead
    // of a runtime error.
    ValidationResult validationResult = expressionLanguage.validate(validationExp);
    if (!validationResult.isSuccess()) {
      return connectionExceptionResult(format("Validation expression is not valid. %s", validationExp));
    }
    try {
      TypedValue<?> expressionResult = expressionLanguage.evaluate(validationExp, DataType.BOOLEAN, bindingContext);
      // Anything other than exactly Boolean.TRUE fails, including null and FALSE.
      if (!Boolean.TRUE.equals(expressionResult.getValue())) {
        String errorMessage = tryGetErrorMessage(bindingContext, expressionLanguage, testConnectionValidation);

        return isBlank(errorMessage)
            ? connectionExceptionResult(format("Expression evaluation did not return true. Expression: %s", validationExp))
            : connectionExceptionResult(errorMessage);
      }
    } catch (ExpressionRuntimeException e) {
      return connectionExceptionResult(format("Runtime error evaluating expression: %s", validationExp), e);
    }

    return ConnectionValidationResult.success();
  }

  /**
   * Returns null when there is no template or its evaluation throws. A null value makes toString
   * throw, which is caught the same way. Throwable is caught so that a bad template still lets the
   * validation failure be reported.
   */
  private static String tryGetErrorMessage(BindingContext bindingContext, ExpressionLanguage expressionLanguage,
                                           TestConnectionValidation testConnectionValidation) {

    String errorExp = testConnectionValidation.getErrorTemplateExpression();
    if (!isNotBlank(errorExp)) {
      return null;
    }

    try {
      TypedValue<?> expressionResult = expressionLanguage.evaluate(errorExp, DataType.STRING, bindingContext);
      return expressionResult.getValue().toString();
    } catch (Throwable t) {
      LOGGER.error("Error evaluating error template expression", t);
    }
    return null;
  }

  private static BindingContext buildValidationResponseContext(HttpResponse response, MediaType overrideMediaType) {
    // Precedence is override, then Content-Type header, then JSON. For example, a header
    // "text/plain; charset=UTF-16" with no override gives text/plain decoded as UTF-16, while a
    // type without a charset uses the JVM default.
    MediaType defaultMediaType =
        response.containsHeader("Content-Type") ? MediaType.parse(response.getHeaderValue("Content-Type")) : APPLICATION_JSON;
    MediaType mediaType = overrideMediaType != null ? overrideMediaType : defaultMediaType;
    Charset charset = mediaType.getCharset().orElse(Charset.defaultCharset());

    return BindingContext.builder().addBinding("payload",
        consumeStringAndClose(response.getEntity().getContent(), mediaType, charset))
        .addBinding("attributes", TypedValue.of(toAttributes(response))).build();
  }

  private static HttpResponseAttributes toAttributes(HttpResponse response) {
    return new HttpResponseAttributes(response.getStatusCode(), response.getReasonPhrase(), response.getHeaders());
  }

}
