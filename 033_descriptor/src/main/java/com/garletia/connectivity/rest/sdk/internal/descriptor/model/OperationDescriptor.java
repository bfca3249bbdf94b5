/*
 * Carries the settings the descriptor gives for one operation. It is built either with the
 * twenty-argument constructor or with the nested builder, whose build call passes every collected
 * value by position. Each field is final and set once. Values the descriptor leaves out stay null,
 * including the boxed Boolean flags, so callers must test for null before unboxing. getBaseUri and
 * getAlternativeBaseUri read the same field, and the builder fills that field through its
 * alternativeBaseUri setter.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.sampledata.SampleDataDefinitionDescriptor;

/**
 * What the descriptor says of one operation (a method of an endpoint).
 */
public class OperationDescriptor extends DescriptorElement {

  private final String method;
  private final String displayName;
  private final String description;
  private final String inputMediaType;
  private final String outputMediaType;
  /**
   * The request part of the operation (parameters, parts and body), or null when none was set.
   */
  private final RequestDescriptor expects;
  /**
   * Boxed so that null can mean the descriptor says nothing. isIgnored returns it unchanged, so a
   * test such as if (op.isIgnored()) throws NullPointerException when it is unset.
   */
  private final Boolean ignored;
  /**
   * The operation's own base URI. Both getBaseUri and getAlternativeBaseUri return it, and the
   * builder sets it through alternativeBaseUri, not through a method named baseUri.
   */
  private final String baseUri;
  private final String alias;
  /**
   * Kept as the text written in the descriptor. Nothing here checks it against
   * PaginationTypeDescriptor.
   */
  private final String pagination;
  /**
   * This and the next two flags are boxed like ignored: null means unset, and their getters hand
   * the null through.
   */
  private final Boolean skipOutputTypeValidation;
  private final Boolean voidOperation;
  private final Boolean privateOperation;
  /**
   * Schema references for the operation's input and output, each resolved lazily through
   * SchemeDescriptor.
   */
  private final SchemeDescriptor inputTypeSchema;
  private final SchemeDescriptor outputTypeSchema;
  private final String queryParamArrayFormat;
  /**
   * A resolver expression whose definition type is sample data. It is stored as given and may be
   * null.
   */
  private final ResolverExpressionDescriptor<SampleDataDefinitionDescriptor> sampleDataExpressionDescriptor;
  private final String operationIdentifier;
  private final Boolean refined;

  /**
   * Stores each argument by reference, with no checks or copies. Only location leaves this class:
   * it goes to the DescriptorElement constructor.
   */
  public OperationDescriptor(String method, String displayName, String description, String inputMediaType, String outputMediaType, RequestDescriptor expects, Boolean ignored, String baseUri, String alias, String pagination, Boolean skipOutputTypeValidation, Boolean voidOperation, Boolean privateOperation, SchemeDescriptor inputTypeSchema, SchemeDescriptor outputTypeSchema, String queryParamArrayFormat, ResolverExpressionDescriptor<SampleDataDefinitionDescriptor> sampleDataExpressionDescriptor, String operationIdentifier, Boolean refined, DescriptorElementLocation location) {
    super(location);
    this.method = method;
    this.displayName = displayName;
    this.description = description;
    this.inputMediaType = inputMediaType;
    this.outputMediaType = outputMediaType;
    this.expects = expects;
    this.ignored = ignored;
    this.baseUri = baseUri;
    this.alias = alias;
    this.pagination = pagination;
    this.skipOutputTypeValidation = skipOutputTypeValidation;
    this.voidOperation = voidOperation;
    this.privateOperation = privateOperation;
    this.inputTypeSchema = inputTypeSchema;
    this.outputTypeSchema = outputTypeSchema;
    this.queryParamArrayFormat = queryParamArrayFormat;
    this.sampleDataExpressionDescriptor = sampleDataExpressionDescriptor;
    this.operationIdentifier = operationIdentifier;
    this.refined = refined;
  }

  public String getMethod() {
    return method;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getDescription() {
    return description;
  }

  public String getInputMediaType() {
    return inputMediaType;
  }

  public String getOutputMediaType() {
    return outputMediaType;
  }

  public RequestDescriptor getExpects() {
    return expects;
  }

  /**
   * The result is a Boolean, not a boolean, so null is a possible result.
   */
  public Boolean isIgnored() {
    return ignored;
  }

  public String getBaseUri() {
    return baseUri;
  }

  public String getAlias() {
    return alias;
  }

  public String getPagination() {
    return pagination;
  }

  public Boolean getSkipOutputTypeValidation() {
    return skipOutputTypeValidation;
  }

  public Boolean getVoidOperation() {
    return voidOperation;
  }

  public Boolean getPrivateOperation() {
    return privateOperation;
  }

  public SchemeDescriptor getInputTypeSchema() {
    return inputTypeSchema;
  }

  public SchemeDescriptor getOutputTypeSchema() {
    return outputTypeSchema;
  }

  public String getQueryParamArrayFormat() {
    return queryParamArrayFormat;
  }

  public ResolverExpressionDescriptor<SampleDataDefinitionDescriptor> getSampleDataExpressionDescriptor() {
    return sampleDataExpressionDescriptor;
  }

  public String getOperationIdentifier() {
    return operationIdentifier;
  }

  public Boolean getRefined() {
    return refined;
  }

  /**
   * Returns a new builder whose fields all start at null. Each setter returns that same builder,
   * so calls can be chained.
   */
  public static Builder builder() {
    return new Builder();
  }

  /** Builder of {@link OperationDescriptor}; unset values stay null. */
  public static class Builder {

    /**
     * These fields mirror the outer class one for one, plus the location that build forwards.
     */
    private String method;
    private String displayName;
    private String description;
    private String inputMediaType;
    private String outputMediaType;
    private RequestDescriptor expects;
    private Boolean ignored;
    private String baseUri;
    private String alias;
    private String pagination;
    private Boolean skipOutputTypeValidation;
    private Boolean voidOperation;
    private Boolean privateOperation;
    private SchemeDescriptor inputTypeSchema;
    private SchemeDescriptor outputTypeSchema;
    private String queryParamArrayFormat;
    private ResolverExpressionDescriptor<SampleDataDefinitionDescriptor> sampleDataExpressionDescriptor;
    private String operationIdentifier;
    private Boolean refined;
    /**
     * Not stored in OperationDescriptor itself. build hands it to the constructor, which passes it
     * on to DescriptorElement.
     */
    private DescriptorElementLocation location;

    public Builder method(String method) {
      this.method = method;
      return this;
    }

    public Builder displayName(String displayName) {
      this.displayName = displayName;
      return this;
    }

    public Builder description(String description) {
      this.description = description;
      return this;
    }

    public Builder inputMediaType(String inputMediaType) {
      this.inputMediaType = inputMediaType;
      return this;
    }

    public Builder outputMediaType(String outputMediaType) {
      this.outputMediaType = outputMediaType;
      return this;
    }

    public Builder expects(RequestDescriptor expects) {
      this.expects = expects;
      return this;
    }

    public Builder ignored(Boolean ignored) {
      this.ignored = ignored;
      return this;
    }

    /**
     * Fills baseUri even though the method name differs from the field. The value later comes back
     * from both getBaseUri and getAlternativeBaseUri.
     */
    public Builder alternativeBaseUri(String baseUri) {
      this.baseUri = baseUri;
      return this;
    }

    public Builder alias(String alias) {
      this.alias = alias;
      return this;
    }

    public Builder pagination(String pagination) {
      this.pagination = pagination;
      return this;
    }

    public Builder skipOutputTypeValidation(Boolean skipOutputTypeValidation) {
      this.skipOutputTypeValidation = skipOutputTypeValidation;
      return this;
    }

    public Builder voidOperation(Boolean voidOperation) {
      this.voidOperation = voidOperation;
      return this;
    }

    public Builder privateOperation(Boolean privateOperation) {
      this.privateOperation = privateOperation;
      return this;
    }

    public Builder inputTypeSchema(SchemeDescriptor inputTypeSchema) {
      this.inputTypeSchema = inputTypeSchema;
      return this;
    }

    public Builder outputTypeSchema(SchemeDescriptor outputTypeSchema) {
      this.outputTypeSchema = outputTypeSchema;
      return this;
    }

    public Builder queryParamArrayFormat(String queryParamArrayFormat) {
      this.queryParamArrayFormat = queryParamArrayFormat;
      return this;
    }

    public Builder sampleDataExpressionDescriptor(ResolverExpressionDescriptor<SampleDataDefinitionDescriptor> sampleDataExpressionDescriptor) {
      this.sampleDataExpressionDescriptor = sampleDataExpressionDescriptor;
      return this;
    }

    public Builder operationIdentifier(String operationIdentifier) {
      this.operationIdentifier = operationIdentifier;
      return this;
    }

    public Builder refined(Boolean refined) {
      this.refined = refined;
      return this;
    }

    public Builder location(DescriptorElementLocation location) {
      this.location = location;
      return this;
    }

    /**
     * The values go to the constructor in its parameter order. Many neighbouring parameters share
     * the type String or Boolean, so swapping two (alias and pagination, say) still compiles. A
     * new field has to go into the same position in both lists. Each call creates a new descriptor
     * from the builder's current values, so one builder can produce several.
     */
    public OperationDescriptor build() {
      return new OperationDescriptor(method, displayName, description, inputMediaType, outputMediaType, expects, ignored, baseUri, alias, pagination, skipOutputTypeValidation, voidOperation, privateOperation, inputTypeSchema, outputTypeSchema, queryParamArrayFormat, sampleDataExpressionDescriptor, operationIdentifier, refined, location);
    }
  }

  /** The base URI this operation uses instead of the connector's, or null. */
  public String getAlternativeBaseUri() {
    // Gives the same value as getBaseUri.
    return baseUri;
  }
}
