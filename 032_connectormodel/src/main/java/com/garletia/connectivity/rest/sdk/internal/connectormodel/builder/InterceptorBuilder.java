/*
 * Collects the response-interception settings for one connector interceptor through chained
 * setters and turns them into a ConnectorInterceptor when build is called from code in this
 * package. The getters expose the values collected so far, so other code can inspect the builder
 * before building it.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.builder;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorInterceptor;

import org.apache.commons.lang3.ObjectUtils;

public class InterceptorBuilder {

    private String expression;
    private String reasonPhrase;
    private String statusCode;
    private String headers;
    private String body;
    private boolean isOnError;


    public String getExpression() {
        return expression;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getHeaders() {
        return headers;
    }

    public String getBody() {
        return body;
    }

    public boolean isOnError() {
        return isOnError;
    }

    /**
     * Passing null leaves the earlier value in place, so a later null call can never clear a field
     * once it is set; the other String setters below follow the same rule.
     */
    public InterceptorBuilder expression(String expression) {
        this.expression = ObjectUtils.defaultIfNull(expression, this.expression);
        return this;
    }

    public InterceptorBuilder reasonPhrase(String reasonPhrase) {
        this.reasonPhrase = ObjectUtils.defaultIfNull(reasonPhrase, this.reasonPhrase);
        return this;
    }

    public InterceptorBuilder statusCode(String statusCode) {
        this.statusCode = ObjectUtils.defaultIfNull(statusCode, this.statusCode);
        return this;
    }

    public InterceptorBuilder headers(String headers) {
        this.headers = ObjectUtils.defaultIfNull(headers, this.headers);
        return this;
    }

    public InterceptorBuilder body(String body) {
        this.body = ObjectUtils.defaultIfNull(body, this.body);
        return this;
    }

    /**
     * The primitive argument is boxed and so is never null, which means this call always
     * overwrites the flag, unlike the String setters.
     */
    public InterceptorBuilder isOnError(boolean isOnError) {
        this.isOnError = ObjectUtils.defaultIfNull(isOnError, this.isOnError);
        return this;
    }

    /**
     * Fields that were never set reach the constructor as null, and the flag reaches it as false.
     */
    ConnectorInterceptor build() {
        return new ConnectorInterceptor(expression, reasonPhrase, statusCode, headers, body, isOnError);
    }
}
