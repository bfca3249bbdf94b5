/*
 * Immutable-by-field settings for a connection test, built through the nested Builder. The builder
 * starts with defaults: the GET method, an accepted status set of only 200, an empty validation
 * list and no response media type override. ConnectionValidator reads the status codes, expression
 * language, validations and media type. The path and method are carried for callers that send the
 * test request.
 */
package com.garletia.connectivity.chainedoneconnector.rest.commons.api.connection.validation;

import static org.mule.runtime.http.api.HttpConstants.Method.GET;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.http.api.HttpConstants.Method;

public class ConnectionValidationSettings {

  private final String testConnectionPath;
  private final ExpressionLanguage expressionLanguage;
  private final Method httpMethod;
  /**
   * ConnectionValidator fails the test when the response status is not in this set.
   */
  private final Set<Integer> validStatusCodes;
  /**
   * Evaluated in list order, and validation stops at the first failing entry.
   */
  private final List<TestConnectionValidation> testConnectionValidations;
  /**
   * When null, ConnectionValidator takes the media type from the Content-Type header, or
   * APPLICATION_JSON if there is none.
   */
  private final MediaType responseMediaType;

  public String getTestConnectionPath() {
    return testConnectionPath;
  }

  public ExpressionLanguage getExpressionLanguage() {
    return expressionLanguage;
  }

  public Method getHttpMethod() {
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
    private Method httpMethod = GET;
    /**
     * Singleton set is immutable; validStatusCodes replaces it rather than adding to it.
     */
    private Set<Integer> validStatusCodes = Collections.singleton(HttpURLConnection.HTTP_OK);
    private List<TestConnectionValidation> testConnectionValidations = new ArrayList<>();
    private MediaType responseMediaType;

    public Builder(String testConnectionPath, ExpressionLanguage expressionLanguage) {
      this.testConnectionPath = testConnectionPath;
      this.expressionLanguage = expressionLanguage;
    }

    public Builder httpMethod(Method httpMethod) {
      this.httpMethod = httpMethod;
      return this;
    }

    /**
     * Replaces the whole set, and duplicates collapse. For example, validStatusCodes(200, 204,
     * 200) gives {200, 204}. With no arguments the set is empty, so noneMatch is true for every
     * status and every test fails.
     */
    public Builder validStatusCodes(Integer... statusCode) {
      this.validStatusCodes = new HashSet<Integer>(Arrays.asList(statusCode));
      return this;
    }

    /**
     * A null error template makes ConnectionValidator report its generic "did not return true"
     * message.
     */
    public Builder addValidation(String validationExpression) {
      addValidation(validationExpression, null);
      return this;
    }

    /**
     * Each call appends, so validations run in the order they were added.
     */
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
   * Only reachable through Builder.build, so defaults not overridden on the builder carry over.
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
