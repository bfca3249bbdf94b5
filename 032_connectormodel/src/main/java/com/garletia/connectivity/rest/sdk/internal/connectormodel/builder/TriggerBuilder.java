/*
 * Collects the settings of one trigger through chained setters and turns them into a Trigger, or a
 * NativeTrigger, once the connector operations and a shared TypeSchemaPool are available. Most
 * setters ignore null, so a later pass can lay values over earlier ones without erasing them;
 * operationId and muleMetadataScope are the exceptions and overwrite even with null. Parameters
 * and bindings are held as child builders that are looked up or created by name. build first
 * resolves the backing operation, then derives the output type from it, and only then attaches
 * sample data built from the finished trigger.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.builder;

import com.garletia.connectivity.rest.commons.internal.util.MetadataUtils;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.HTTPMethod;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.TypeSchemaPool;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.resolver.sampledata.SampleDataBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.generic.ParameterDataType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.operation.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger.NativeTrigger;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger.Trigger;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class TriggerBuilder {

  /**
   * Used by startValue in place of any null, empty or whitespace-only argument.
   */
  public static final String DEFAULT_DW_START_VALUE = "#[now()]";

  /**
   * The only field the name-only constructor insists on; every other field may still be null when
   * build runs.
   */
  private final String name;
  private String operationId;
  private String path;
  private HTTPMethod method;
  private String displayName;
  private String description;
  private String alias;
  private String itemsExpression;
  private String identityExpression;
  private String requestBodyExpression;
  private String watermarkExpression;
  private ParameterDataType watermarkType;
  private List<TriggerParameterBuilder> parameterBuilders = new ArrayList<>();
  private List<ParameterBindingBuilder> parameterBindingBuilders = new ArrayList<>();
  private String outputTypeSchema;
  private String outputMediaType;
  private String muleMetadataScope;
  private SampleDataBuilder sampleDataBuilder = new SampleDataBuilder();
  /**
   * Null means never set; isIgnored reports null as false.
   */
  private Boolean ignored;
  private String eventExpression;
  private String startValue;
  /**
   * A one-way flag: sidecar() sets it and nothing clears it.
   */
  private boolean isSidecar;
  private String fqn;
  /**
   * Null means never set; build passes false to the Trigger in that case.
   */
  private Boolean refined;

  /**
   * Leaves every other field at its default until the setters fill it in.
   */
  TriggerBuilder(String name) {
    Objects.requireNonNull(name);
    this.name = name;
  }

  /**
   * Copies the base's settings under a new name, but ignored, refined, isSidecar and fqn are not
   * copied and start at their defaults. Unlike the other constructor, this one does not null-check
   * the name.
   */
  TriggerBuilder(String name, TriggerBuilder baseTriggerBuilder) {
    this.name = name;
    this.operationId = baseTriggerBuilder.operationId;
    this.path = baseTriggerBuilder.path;
    this.method = baseTriggerBuilder.method;
    this.displayName = baseTriggerBuilder.displayName;
    this.description = baseTriggerBuilder.description;
    this.alias = baseTriggerBuilder.alias;
    this.itemsExpression = baseTriggerBuilder.itemsExpression;
    this.identityExpression = baseTriggerBuilder.identityExpression;
    this.requestBodyExpression = baseTriggerBuilder.requestBodyExpression;
    this.watermarkExpression = baseTriggerBuilder.watermarkExpression;
    this.watermarkType = baseTriggerBuilder.watermarkType;
    // The child builders are re-created through their copy constructors into new lists. Adding a
    // parameter or binding here therefore does not add one to the base's lists.
    this.parameterBuilders = baseTriggerBuilder.parameterBuilders.stream()
        .map(TriggerParameterBuilder::new)
        .collect(Collectors.toList());
    this.parameterBindingBuilders = baseTriggerBuilder.parameterBindingBuilders.stream()
        .map(ParameterBindingBuilder::new).collect(Collectors.toList());
    this.outputTypeSchema = baseTriggerBuilder.outputTypeSchema;
    this.outputMediaType = baseTriggerBuilder.outputMediaType;
    this.muleMetadataScope = baseTriggerBuilder.muleMetadataScope;
    // Wrapped in a new SampleDataBuilder rather than shared, so this builder gets its own
    // instance.
    this.sampleDataBuilder = new SampleDataBuilder(baseTriggerBuilder.sampleDataBuilder);
    this.eventExpression = baseTriggerBuilder.eventExpression;
    this.startValue = baseTriggerBuilder.startValue;
  }

  public String getOperationId() {
    return operationId;
  }

  public String getName() {
    return name;
  }

  public String getPath() {
    return path;
  }

  public HTTPMethod getMethod() {
    return method;
  }

  /**
   * Overwrites even with null, unlike the null-ignoring setters below.
   */
  public TriggerBuilder operationId(String operationId) {
    this.operationId = operationId;
    return this;
  }

  public TriggerBuilder path(String path) {
    // A null argument keeps the current value: path("/items") followed by path(null) leaves
    // "/items".
    this.path = (String) ObjectUtils.defaultIfNull(path, this.path);
    return this;
  }

  public TriggerBuilder method(HTTPMethod method) {
    this.method = (HTTPMethod) ObjectUtils.defaultIfNull(method, this.method);
    return this;
  }

  public TriggerBuilder displayName(String displayName) {
    this.displayName = (String) ObjectUtils.defaultIfNull(displayName, this.displayName);
    return this;
  }

  public String getDisplayName() {
    return displayName;
  }

  public TriggerBuilder setDescription(String description) {
    this.description = (String) ObjectUtils.defaultIfNull(description, this.description);
    return this;
  }

  public String getAlias() {
    return alias;
  }

  public TriggerBuilder alias(String alias) {
    this.alias = (String) ObjectUtils.defaultIfNull(alias, this.alias);
    return this;
  }

  public TriggerBuilder itemsExpression(String itemsExpression) {
    this.itemsExpression = (String) ObjectUtils.defaultIfNull(itemsExpression, this.itemsExpression);
    return this;
  }

  public String getItemsExpression() {
    return itemsExpression;
  }

  public TriggerBuilder identityExpression(String identityExpression) {
    this.identityExpression = (String) ObjectUtils.defaultIfNull(identityExpression, this.identityExpression);
    return this;
  }

  public TriggerBuilder eventExpression(String eventExpression) {
    this.eventExpression = (String) ObjectUtils.defaultIfNull(eventExpression, this.eventExpression);
    return this;
  }

  /**
   * A blank argument, including null, is replaced by the default before defaultIfNull runs, so the
   * null-keeps-old rule never applies here. For example, startValue("x") followed by
   * startValue(null) ends with the default, not "x".
   */
  public TriggerBuilder startValue(String startValue) {
    if (StringUtils.isBlank(startValue))
      startValue = DEFAULT_DW_START_VALUE;
    this.startValue = (String) ObjectUtils.defaultIfNull(startValue, this.startValue);
    return this;
  }

  public TriggerBuilder requestBodyExpression(String requestBodyExpression) {
    this.requestBodyExpression = (String) ObjectUtils.defaultIfNull(requestBodyExpression, this.requestBodyExpression);
    return this;
  }

  public TriggerBuilder watermarkExpression(String watermarkExpression) {
    this.watermarkExpression = (String) ObjectUtils.defaultIfNull(watermarkExpression, this.watermarkExpression);
    return this;
  }

  public TriggerBuilder watermarkType(ParameterDataType watermarkType) {
    this.watermarkType = (ParameterDataType) ObjectUtils.defaultIfNull(watermarkType, this.watermarkType);
    return this;
  }

  public TriggerBuilder outputTypeSchema(String outputTypeSchema) {
    this.outputTypeSchema = (String) ObjectUtils.defaultIfNull(outputTypeSchema, this.outputTypeSchema);
    return this;
  }

  public String getOutputTypeSchema() {
    return outputTypeSchema;
  }

  public TriggerBuilder outputMediaType(String outputMediaType) {
    this.outputMediaType = (String) ObjectUtils.defaultIfNull(outputMediaType, this.outputMediaType);
    return this;
  }

  /**
   * A non-blank scope makes getTriggerOutputType return null, so no output type is built from the
   * operation.
   */
  public TriggerBuilder muleMetadataScope(String muleMetadataScope) {
    this.muleMetadataScope = muleMetadataScope;
    return this;
  }

  public String getMuleMetadataScope() {
    return muleMetadataScope;
  }

  public TriggerBuilder ignored(Boolean ignored) {
    this.ignored = (Boolean) ObjectUtils.defaultIfNull(ignored, this.ignored);
    return this;
  }

  public TriggerBuilder refined(Boolean refined) {
    this.refined = (Boolean) ObjectUtils.defaultIfNull(refined, this.refined);
    return this;
  }

  public TriggerBuilder sidecar() {
    isSidecar = true;
    return this;
  }

  public TriggerBuilder fqn(String fqn) {
    this.fqn = (String) ObjectUtils.defaultIfNull(fqn, this.fqn);
    return this;
  }

  /**
   * Matches the name case-sensitively and also requires an equal parameter type, so the same name
   * with two types gives two separate bindings. The returned builder is the one held in the list,
   * so changes made to it show up in build.
   */
  public ParameterBindingBuilder getOrCreateParameterBindingBuilder(String name, ParameterType parameterType) {
    ParameterBindingBuilder parameterBindingBuilder = parameterBindingBuilders.stream()
        .filter(x -> x.getName().equals(name) && x.getParameterType().equals(parameterType)).findFirst().orElse(null);
    if (parameterBindingBuilder == null) {
      parameterBindingBuilder = new ParameterBindingBuilder(name, parameterType);
      parameterBindingBuilders.add(parameterBindingBuilder);
    }
    return parameterBindingBuilder;
  }

  /**
   * Matches names ignoring case, so "Since" and "since" share one builder, which keeps the
   * spelling given when it was first created.
   */
  public TriggerParameterBuilder getOrCreateParameterBuilder(String name) {
    TriggerParameterBuilder parameterBuilder =
        parameterBuilders.stream().filter(x -> x.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    if (parameterBuilder == null) {
      parameterBuilder = new TriggerParameterBuilder(name);
      parameterBuilders.add(parameterBuilder);
    }
    return parameterBuilder;
  }

  public SampleDataBuilder getSampleDataExpressionBuilder() {
    return sampleDataBuilder;
  }

  /**
   * Uses only name and fqn; every other setting is ignored for native triggers.
   */
  Trigger buildNative() {
    return new NativeTrigger(name, fqn);
  }

  /**
   * Throws IllegalArgumentException when no adapter operation carries operationId and no operation
   * has an equal HTTP method and path. A null method or path here makes the fallback match fail.
   */
  Trigger build(List<ConnectorOperation> operations, TypeSchemaPool typeSchemaPool) {
    // Prefer the adapter operation with this operation id, fall back to matching path and method
    final ConnectorOperation operation = operations.stream()
        .filter(op -> op.isAdapter() && op.getOperationIdentifier().equals(operationId)).findFirst()
        .orElseGet(() -> operations.stream().filter(
            op -> op.getHttpMethod().equals(method) && op.getPath().equals(path))
            .findFirst()
            .orElseThrow(() -> new IllegalArgumentException("Invalid path/method for this trigger. This is a bug.")));
    // Child builders are built at this point, so parameters or bindings added after build do not
    // appear in this Trigger. The output type comes from the resolved operation, and a null
    // watermark type becomes STRING.
    Trigger trigger = new Trigger(name, displayName, description, alias, itemsExpression, identityExpression,
                                  requestBodyExpression,
                                  watermarkExpression,
                                  this.buildWatermarkType(watermarkType),
                                  parameterBuilders.stream()
                                      .map(triggerParameterBuilder -> triggerParameterBuilder.build(typeSchemaPool))
                                      .collect(Collectors.toList()),
                                  parameterBindingBuilders.stream().map(
                                                                        parameterBindingBuilder -> parameterBindingBuilder
                                                                            .build())
                                      .collect(Collectors.toList()),
                                  this.getTriggerOutputType(operation, typeSchemaPool),
                                  outputMediaType, muleMetadataScope, eventExpression, startValue,
                                  isSidecar, null,
                                  (Boolean) ObjectUtils.defaultIfNull(refined, false), operation);
    // Must come after the Trigger exists, because the sample data builder receives the finished
    // trigger itself.
    trigger.setSampleData(sampleDataBuilder.build(trigger));
    return trigger;
  }

  /**
   * Falls back to STRING when no watermark type was given.
   */
  private ParameterDataType buildWatermarkType(ParameterDataType watermarkType) {
    if (watermarkType != null)
      return watermarkType;
    return ParameterDataType.STRING;

  }

  /**
   * Returns null for a non-blank metadata scope without reading the operation. Otherwise it always
   * builds an object type, whatever shape the operation's schema has.
   */
  private TypeDefinition getTriggerOutputType(ConnectorOperation operation, TypeSchemaPool typeSchemaPool) {
    if (StringUtils.isNotBlank(muleMetadataScope))
      return null;
    TypeDefinitionBuilder typeBuilder = new TypeDefinitionBuilder().object();
    // An explicit output media type takes precedence over the operation's. MediaType.valueOf
    // throws IllegalArgumentException for a string it cannot parse.
    if (StringUtils.isNotBlank(outputMediaType))
      typeBuilder.mediaType(MediaType.valueOf(outputMediaType));
    else if (operation.getOutputMetadata() != null)
      typeBuilder.mediaType(operation.getOutputMetadata().getMediaType());
    // The schema is passed as a supplier, so the operation's raw schema is read only if the type
    // builder actually needs it, that is, when no forced schema is given.
    if (operation.getOutputMetadata() != null && operation.getOutputMetadata().getTypeSchema() != null)
      typeBuilder
          .typeSchema(() -> operation.getOutputMetadata().getTypeSchema().getRawSchema());
    // A non-blank outputTypeSchema is used as the forced schema. It replaces the operation schema
    // and skips narrowing by itemsExpression. With no forced schema, the items expression is
    // resolved as an ITEM location; a paged operation's output is already the items array.
    return typeBuilder.build(typeSchemaPool, outputTypeSchema, operation.hasPagination() ? "payload" : itemsExpression,
                             MetadataUtils.LocationType.ITEM, false);
  }

  /**
   * An unset flag counts as not ignored.
   */
  public boolean isIgnored() {
    return (Boolean) ObjectUtils.defaultIfNull(ignored, false);
  }

  public boolean isSidecar() {
    return isSidecar;
  }

  public String getFqn() {
    return fqn;
  }
}
