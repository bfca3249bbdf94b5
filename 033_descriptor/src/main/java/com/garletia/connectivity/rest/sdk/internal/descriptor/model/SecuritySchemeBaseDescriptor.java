/*
 * Carries one security scheme from the descriptor: its name and kind, custom header and query
 * parameters, test connection, refresh-token condition, ignore flag and default parameters. The
 * full constructor sets them all. A shorter one takes only the name, kind and parameter lists,
 * leaving the other four null. The refresh condition can be read either directly or wrapped in an
 * Optional.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

import java.util.List;
import java.util.Optional;

/**
 * A security scheme declared in the descriptor, matched by name with one of the API spec.
 */
public class SecuritySchemeBaseDescriptor extends DescriptorElement {

  private final String name;
  private final DescriptorSecurityKind kind;
  private final List<ParameterDescriptor> headers;
  private final List<ParameterDescriptor> queryParameters;
  private final TestConnectionDescriptor testConnection;
  /**
   * May be null. getRefreshTokenConditionExpressionDescriptor wraps it so callers need no null
   * check.
   */
  private final ExpressionDescriptor refreshTokenConditionExpression;
  /**
   * Boxed, so null means unstated. isIgnored returns that null unchanged.
   */
  private final Boolean ignored;
  private final DefaultParameters defaultParameters;

  public SecuritySchemeBaseDescriptor(String name, DescriptorSecurityKind kind, List<ParameterDescriptor> headers, List<ParameterDescriptor> queryParameters, TestConnectionDescriptor testConnection, ExpressionDescriptor refreshTokenConditionExpression, Boolean ignored, DefaultParameters defaultParameters, DescriptorElementLocation location) {
    super(location);
    this.name = name;
    this.kind = kind;
    this.headers = headers;
    this.queryParameters = queryParameters;
    this.testConnection = testConnection;
    this.refreshTokenConditionExpression = refreshTokenConditionExpression;
    this.ignored = ignored;
    this.defaultParameters = defaultParameters;
  }

  public String getName() {
    return name;
  }

  public DescriptorSecurityKind getKind() {
    return kind;
  }

  public List<ParameterDescriptor> getHeaders() {
    return headers;
  }

  public List<ParameterDescriptor> getQueryParameters() {
    return queryParameters;
  }

  public TestConnectionDescriptor getTestConnection() {
    return testConnection;
  }

  public ExpressionDescriptor getRefreshTokenConditionExpression() {
    return refreshTokenConditionExpression;
  }

  public Boolean isIgnored() {
    return ignored;
  }

  public DefaultParameters getDefaultParameters() {
    return defaultParameters;
  }

  /** A scheme given by name, kind and custom parameters alone. */
  public SecuritySchemeBaseDescriptor(String name, DescriptorSecurityKind kind, List<ParameterDescriptor> headers,
                                      List<ParameterDescriptor> queryParameters, DescriptorElementLocation location) {
    // Passes null for testConnection, refreshTokenConditionExpression, ignored and
    // defaultParameters, so their getters return null.
    this(name, kind, headers, queryParameters, null, null, null, null, location);
  }

  public Optional<ExpressionDescriptor> getRefreshTokenConditionExpressionDescriptor() {
    // An empty Optional when no condition was given, otherwise the same object that
    // getRefreshTokenConditionExpression returns.
    return Optional.ofNullable(refreshTokenConditionExpression);
  }
}
