/*
 * Holds what a connection test needs: the path, expression language, HTTP method, accepted status
 * codes, ordered validation expressions and an optional response media type. Instances come only
 * from the nested builder. The builder starts from GET, status 200 alone, no validations and no
 * media type, and the constructor takes the builder's fields as they are.
 */
package com.garletia.connectivity.rest.commons.api.connection.validation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.http.api.HttpConstants;

public class ConnectionValidationSettings {

    private final String testConnectionPath;
    private final ExpressionLanguage expressionLanguage;
    private final HttpConstants.Method httpMethod;
    /**
     * ConnectionValidator fails the test for any status code not in this set.
     */
    private final Set<Integer> validStatusCodes;
    /**
     * ConnectionValidator runs these in insertion order and stops at the first one that fails.
     */
    private final List<TestConnectionValidation> testConnectionValidations;
    /**
     * When null, ConnectionValidator uses the response's Content-Type, or JSON if the response has
     * none.
     */
    private final MediaType responseMediaType;

    public String getTestConnectionPath() {
        return testConnectionPath;
    }

    public ExpressionLanguage getExpressionLanguage() {
        return expressionLanguage;
    }

    public HttpConstants.Method getHttpMethod() {
        return httpMethod;
    }

    public Set<Integer> getValidStatusCodes() {
        return validStatusCodes;
    }

    public List<TestConnectionValidation> getTestConnectionValidations() {
        return testConnectionValidations;
    }

    public MediaType getResponseMediaType() {
        return responseMediaType;
    }

    public static Builder builder(String testConnectionPath, ExpressionLanguage expressionLanguage) {
        return new Builder(testConnectionPath, expressionLanguage);
    }

    public static class Builder {

        private String testConnectionPath;
        private ExpressionLanguage expressionLanguage;
        private HttpConstants.Method httpMethod = HttpConstants.Method.GET;
        private Set<Integer> validStatusCodes = Collections.singleton(200);
        private List<TestConnectionValidation> testConnectionValidations = new ArrayList<>();
        private MediaType responseMediaType;

        public Builder(String testConnectionPath, ExpressionLanguage expressionLanguage) {
            this.testConnectionPath = testConnectionPath;
            this.expressionLanguage = expressionLanguage;
        }

        public Builder httpMethod(HttpConstants.Method httpMethod) {
            this.httpMethod = httpMethod;
            return this;
        }

        /**
         * Replaces the accepted codes rather than adding to them, and duplicates collapse in the
         * set. Example: validStatusCodes(200, 204, 200) accepts 200 and 204. Calling it with no
         * codes leaves an empty set, so every response fails the status check.
         */
        public Builder validStatusCodes(Integer... statusCode) {
            this.validStatusCodes = new HashSet<>(Arrays.asList(statusCode));
            return this;
        }

        public Builder addValidation(String validationExpression) {
            // A null error template makes the validator fall back to its default message, which
            // quotes the expression.
            addValidation(validationExpression, null);
            return this;
        }

        public Builder addValidation(String validationExpression, String errorTemplateExpression) {
            this.testConnectionValidations.add(new TestConnectionValidation(validationExpression, errorTemplateExpression));
            return this;
        }
        
        public Builder responseMediaType(MediaType responseMediaType) {
            this.responseMediaType = responseMediaType;
            return this;
        }
        
        public ConnectionValidationSettings build() {
            return new ConnectionValidationSettings(this);
        }
    }

    /**
     * The validation list is the builder's own list, so an addValidation call on the same builder
     * after build also changes these settings.
     */
    private ConnectionValidationSettings(Builder builder) {
        this.testConnectionPath = builder.testConnectionPath;
        this.expressionLanguage = builder.expressionLanguage;
        this.httpMethod = builder.httpMethod;
        this.validStatusCodes = builder.validStatusCodes;
        this.testConnectionValidations = builder.testConnectionValidations;
        this.responseMediaType = builder.responseMediaType;
    }

}
