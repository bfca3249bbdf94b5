/*
 * Immutable description of one operation of the generated connector: HTTP method and path,
 * parameters by location, request and response bindings, body, input and output types, security,
 * pagination and generation flags. The public constructor takes every value. The protected one
 * describes an operation given by a class of its own and fills the rest with empty lists, nulls
 * and false flags. Only the sample data is mutable; it is attached with setSampleData after
 * construction. Helpers derive answers from the stored state, such as whether a pagination is set
 * or whether a request binding supplies the body.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.body.Body;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.documentation.Documentation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.pagination.Pagination;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.AuxiliarParameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.Parameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterBinding;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverExpression;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.sampledata.SampleDataDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.ConnectorSecurityScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * An operation of the generated connector: request, response, parameters, bindings and settings.
 */
public class ConnectorOperation {

  private final String internalName;
  private final String displayName;
  private final String description;
  private final String summary;
  private final String path;
  private final String alias;
  private final List<String> baseUris;
  private final HTTPMethod httpMethod;
  private final List<Parameter> uriParameters;
  private final List<Parameter> queryParameters;
  private final List<Parameter> headers;
  /**
   * May be null, which is why getParameters wraps it in an Optional.
   */
  private final List<AuxiliarParameter> parameters;
  /**
   * May be null; getRequestBindings then returns an empty Optional, and isRequestBodyBound treats
   * null as having no bindings.
   */
  private final List<ParameterBinding> requestBindings;
  private final List<ParameterBinding> responseBindings;
  /**
   * Null when no body is given; the protected constructor always leaves it null.
   */
  private final Body body;
  private final TypeDefinition inputMetadata;
  private final TypeDefinition outputMetadata;
  private final String muleOutputResolver;
  private final List<ConnectorSecurityScheme> securitySchemes;
  private final String alternativeBaseUri;
  private final Pagination pagination;
  /**
   * Boxed, so it may be null, unlike the primitive flags; the protected constructor leaves both
   * this and voidOperation null.
   */
  private final Boolean skipOutputTypeValidation;
  private final Boolean voidOperation;
  private final QueryParamArrayFormat queryParamArrayFormat;
  private final boolean ignored;
  private final boolean privateOperation;
  private final boolean adapter;
  private final boolean sidecar;
  private final String fqn;
  private final boolean refined;
  private final boolean forcedOutputSchema;
  private final Documentation documentation;

  public ConnectorOperation(String internalName, String displayName, String description, String summary, String path, String alias, List<String> baseUris, HTTPMethod httpMethod, List<Parameter> uriParameters, List<Parameter> queryParameters, List<Parameter> headers, List<AuxiliarParameter> parameters, List<ParameterBinding> requestBindings, List<ParameterBinding> responseBindings, Body body, TypeDefinition inputMetadata, TypeDefinition outputMetadata, String muleOutputResolver, List<ConnectorSecurityScheme> securitySchemes, String alternativeBaseUri, Pagination pagination, Boolean skipOutputTypeValidation, Boolean voidOperation, QueryParamArrayFormat queryParamArrayFormat, boolean ignored, boolean privateOperation, boolean adapter, boolean sidecar, String fqn, boolean refined, boolean forcedOutputSchema, Documentation documentation) {
    this.internalName = internalName;
    this.displayName = displayName;
    this.description = description;
    this.summary = summary;
    this.path = path;
    this.alias = alias;
    this.baseUris = baseUris;
    this.httpMethod = httpMethod;
    this.uriParameters = uriParameters;
    this.queryParameters = queryParameters;
    this.headers = headers;
    this.parameters = parameters;
    this.requestBindings = requestBindings;
    this.responseBindings = responseBindings;
    this.body = body;
    this.inputMetadata = inputMetadata;
    this.outputMetadata = outputMetadata;
    this.muleOutputResolver = muleOutputResolver;
    this.securitySchemes = securitySchemes;
    this.alternativeBaseUri = alternativeBaseUri;
    this.pagination = pagination;
    this.skipOutputTypeValidation = skipOutputTypeValidation;
    this.voidOperation = voidOperation;
    this.queryParamArrayFormat = queryParamArrayFormat;
    this.ignored = ignored;
    this.privateOperation = privateOperation;
    this.adapter = adapter;
    this.sidecar = sidecar;
    this.fqn = fqn;
    this.refined = refined;
    this.forcedOutputSchema = forcedOutputSchema;
    this.documentation = documentation;
  }

  public String getInternalName() {
    return internalName;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getDescription() {
    return description;
  }

  public String getSummary() {
    return summary;
  }

  public String getPath() {
    return path;
  }

  public String getAlias() {
    return alias;
  }

  public List<String> getBaseUris() {
    return baseUris;
  }

  public HTTPMethod getHttpMethod() {
    return httpMethod;
  }

  public List<Parameter> getUriParameters() {
    return uriParameters;
  }

  public List<Parameter> getQueryParameters() {
    return queryParameters;
  }

  public List<Parameter> getHeaders() {
    return headers;
  }

  public Optional<List<AuxiliarParameter>> getParameters() {
    // Callers must handle both an absent Optional (null field) and a present empty list, which is
    // what the protected constructor supplies.
    return Optional.ofNullable(parameters);
  }

  public Optional<List<ParameterBinding>> getRequestBindings() {
    return Optional.ofNullable(requestBindings);
  }

  public Optional<List<ParameterBinding>> getResponseBindings() {
    return Optional.ofNullable(responseBindings);
  }

  public Body getBody() {
    return body;
  }

  public TypeDefinition getInputMetadata() {
    return inputMetadata;
  }

  public TypeDefinition getOutputMetadata() {
    return outputMetadata;
  }

  public String getMuleOutputResolver() {
    return muleOutputResolver;
  }

  public List<ConnectorSecurityScheme> getSecuritySchemes() {
    return securitySchemes;
  }

  public String getAlternativeBaseUri() {
    return alternativeBaseUri;
  }

  public Pagination getPagination() {
    return pagination;
  }

  public Boolean getSkipOutputTypeValidation() {
    return skipOutputTypeValidation;
  }

  public Boolean getVoidOperation() {
    return voidOperation;
  }

  public QueryParamArrayFormat getQueryParamArrayFormat() {
    return queryParamArrayFormat;
  }

  public boolean isIgnored() {
    return ignored;
  }

  public boolean isPrivateOperation() {
    return privateOperation;
  }

  public boolean isAdapter() {
    return adapter;
  }

  public boolean isSidecar() {
    return sidecar;
  }

  public String getFqn() {
    return fqn;
  }

  public boolean isRefined() {
    return refined;
  }

  public boolean isForcedOutputSchema() {
    return forcedOutputSchema;
  }

  public Documentation getDocumentation() {
    return documentation;
  }

  /**
   * The only non-final field. No constructor sets it, so it stays null until setSampleData is
   * called.
   */
  private ResolverExpression<SampleDataDefinition> sampleData;

  /** An operation given by a class of its own (fqn): only its name and visibility are known. */
  protected ConnectorOperation(String internalName, boolean privateOperation, String fqn) {
    // Delegates with empty lists for base URIs, URI, query and header parameters, auxiliary
    // parameters, both binding lists and security schemes. Every other object is null, and every
    // flag except privateOperation is false. Because the parameter and binding lists are empty
    // rather than null, the Optional getters return present, empty lists, and isRequestBodyBound
    // returns false.
    this(internalName, null, null, null, null, null, Collections.emptyList(), null, Collections.emptyList(),
         Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList(),
         Collections.emptyList(), null, null, null, null, Collections.emptyList(), null, null, null, null, null, false,
         privateOperation, false, false, fqn, false, false, null);
  }

  /** The name the descriptor and triggers use for the operation; the same as the internal name. */
  public String getOperationIdentifier() {
    // Reads the same field as getInternalName, so the two can never differ.
    return internalName;
  }

  public boolean hasPagination() {
    // True exactly when a pagination object was passed in; the protected constructor always makes
    // this false.
    return pagination != null;
  }

  /** True when a request binding supplies the body. */
  public boolean isRequestBodyBound() {
    // Null bindings give false instead of throwing. Otherwise a single binding of type BODY is
    // enough: bindings of type QUERY and BODY give true, and an empty list gives false.
    return requestBindings != null && requestBindings.stream().anyMatch(b -> b.getParameterType() == ParameterType.BODY);
  }

  public ResolverExpression<SampleDataDefinition> getSampleData() {
    return sampleData;
  }

  /**
   * Can be called at any time after construction. It replaces any earlier value, and null clears
   * it.
   */
  public void setSampleData(ResolverExpression<SampleDataDefinition> sampleData) {
    this.sampleData = sampleData;
  }
}
