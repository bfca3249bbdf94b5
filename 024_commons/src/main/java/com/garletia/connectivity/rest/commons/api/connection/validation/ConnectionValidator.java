/*
 * Decides whether a test-connection response is acceptable. The status code is checked against the
 * accepted set first. The body is then read once into a payload and bound together with the
 * status, reason phrase and headers as attributes, and each validation expression is evaluated in
 * order against that context. The first failure is returned as a connection-exception result;
 * success comes only when the status matches and every expression passes.
 */
package com.garletia.connectivity.rest.commons.api.connection.validation;

import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.rest.commons.internal.util.ConnectionValidationUtils;
import com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils;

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
import org.slf4j.LoggerFactory;

public final class ConnectionValidator {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConnectionValidator.class);

    /**
     * Uses only the status codes, expression language, validations and response media type; the
     * test path and method are not read here.
     */
    public static ConnectionValidationResult validateConnectionResponse(HttpResponse response, ConnectionValidationSettings settings) {
        return validateConnectionResponse(response,
                settings.getValidStatusCodes(), settings.getExpressionLanguage(),
                settings.getTestConnectionValidations(), settings.getResponseMediaType());
    }

    private static ConnectionValidationResult validateConnectionResponse(HttpResponse response, Set<Integer> validStatusCodes,
                                                                         ExpressionLanguage expressionLanguage,
                                                                         List<TestConnectionValidation> testConnectionValidations,
                                                                         MediaType responseMediaType) {
        // Example: with accepted codes 200 and 204 and a 401 response, the message lists the codes
        // in the set's iteration order, such as [200, 204]. On a non-matching status no expression
        // is evaluated and no payload is built.
        if (validStatusCodes.stream().noneMatch(x -> x.equals(response.getStatusCode()))) {
            StringJoiner statusCodeJoiner = new StringJoiner(", ");
            validStatusCodes.forEach(x -> statusCodeJoiner.add(x.toString()));
            return ConnectionValidationUtils.connectionExceptionResult(String.format("Server responded with status code %s. Expected status code were: [%s]",
                    response.getStatusCode(), statusCodeJoiner.toString()));
        }

        // The payload is built here only once, so every expression sees the same value.
        BindingContext context = buildValidationResponseContext(response, responseMediaType);

        for (TestConnectionValidation expression : testConnectionValidations) {
            ConnectionValidationResult validationResult = validateExpression(context, expressionLanguage, expression);
            if (!validationResult.isValid()) {
                return validationResult;
            }
        }

        return ConnectionValidationResult.success();
    }

    private static ConnectionValidationResult validateExpression(BindingContext bindingContext, ExpressionLanguage expressionLanguage,
                                                                 TestConnectionValidation testConnectionValidation) {
        String validationExp = testConnectionValidation.getValidationExpression();
        // A null or blank expression passes without being evaluated.
        if (!RestSdkUtils.isNotBlank(validationExp)) {
            return ConnectionValidationResult.success();
        }

        // The expression is parsed before it is evaluated, so a syntax error gets its own message
        // instead of a runtime failure.
        ValidationResult validationResult = expressionLanguage.validate(validationExp);
        if (!validationResult.isSuccess()) {
            return ConnectionValidationUtils.connectionExceptionResult(String.format("Validation expression is not valid. %s", validationExp));
        }

        try {
            TypedValue<?> expressionResult = expressionLanguage.evaluate(validationExp, DataType.BOOLEAN, bindingContext);
            // Only a value equal to Boolean.TRUE passes; any other value, including null, fails.
            if (!Boolean.TRUE.equals(expressionResult.getValue())) {
                String errorMessage = tryGetErrorMessage(bindingContext, expressionLanguage, testConnectionValidation);
                // A non-blank message from the error template replaces the default one that quotes
                // the expression.
                return RestSdkUtils.isBlank(errorMessage)
                        ? ConnectionValidationUtils.connectionExceptionResult(String.format("Expression evaluation did not return true. Expression: %s", validationExp))
                        : ConnectionValidationUtils.connectionExceptionResult(errorMessage);
            }
        } catch (ExpressionRuntimeException e) {
            return ConnectionValidationUtils.connectionExceptionResult(String.format("Runtime error evaluating expression: %s", validationExp), e);
        }

        return ConnectionValidationResult.success();
    }

    private static String tryGetErrorMessage(BindingContext bindingContext, ExpressionLanguage expressionLanguage,
                                             TestConnectionValidation testConnectionValidation) {
        // Returns null, meaning the default message is used, when the template is blank or its
        // evaluation fails. Failures are logged rather than thrown, so a broken template never
        // hides the validation failure itself.
        String errorExp = testConnectionValidation.getErrorTemplateExpression();
        if (!RestSdkUtils.isNotBlank(errorExp)) {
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
        // An override media type wins, then the Content-Type header, then application/json, and
        // the charset comes from the chosen type or the JVM default. Example: a header of
        // text/plain; charset=UTF-8 with no override gives text/plain in UTF-8. An override of
        // application/json without a charset uses the default charset even though the header named
        // UTF-8.
        final MediaType defaultMediaType = response.containsHeader("Content-Type")
                ? MediaType.parse(response.getHeaderValue("Content-Type"))
                : MediaType.APPLICATION_JSON;
        final MediaType mediaType = (overrideMediaType != null) ? overrideMediaType : defaultMediaType;
        final Charset charset = mediaType.getCharset().orElse(Charset.defaultCharset());
        return BindingContext.builder()
                .addBinding("payload", RestSdkUtils.consumeStringAndClose(response.getEntity().getContent(), mediaType, charset))
                .addBinding("attributes", TypedValue.of(toAttributes(response)))
                .build();
    }

    /**
     * Carries the response's status, reason phrase and headers, so expressions can test them as
     * attributes.
     */
    private static HttpResponseAttributes toAttributes(HttpResponse response) {
        return new HttpResponseAttributes(response.getStatusCode(), response.getReasonPhrase(), response.getHeaders());
    }
}
