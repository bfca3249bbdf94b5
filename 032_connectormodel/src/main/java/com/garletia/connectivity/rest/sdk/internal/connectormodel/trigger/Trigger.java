/*
 * Models a polling trigger that builds on a connector operation. It holds expression strings for
 * items, identity, request body, watermark, event and start value, along with the trigger's
 * parameters and the bindings that feed its request. Everything except sample data is fixed by the
 * constructor. Sample data is the one mutable field, set afterwards through setSampleData, so code
 * that reads it must run after that call or allow for null.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.generic.ParameterDataType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.operation.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.TriggerParameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverExpression;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.sampledata.SampleDataDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.util.JavaUtils;
import com.garletia.connectivity.rest.sdk.internal.webapi.util.XmlUtils;
import java.util.List;

/**
 * A polling trigger of the connector, built on an operation.
 */
public class Trigger {

  /**
   * Raw trigger name; getInternalName derives the name used in generated code from it on each
   * call.
   */
  private final String name;
  private final String displayName;
  private final String description;
  private final String alias;
  private final String itemsExpression;
  private final String identityExpression;
  private final String requestBodyExpression;
  private final String watermarkExpression;
  private final ParameterDataType watermarkType;
  private final List<TriggerParameter> parameters;
  /**
   * Uses the trigger package's ParameterBinding, whose instances are never ignored and carry no
   * fields or override resolver.
   */
  private final List<ParameterBinding> parameterBindings;
  private final TypeDefinition triggerOutputType;
  private final String outputMediaType;
  private final String muleMetadataScope;
  private final String eventExpression;
  private final String startValueExpression;
  private final boolean sidecar;
  private final String fqn;
  private final boolean refined;
  private final ConnectorOperation operation;

  /**
   * Assigns every argument unchanged and keeps the lists by reference. Many adjacent arguments are
   * Strings, so the compiler cannot catch two of them passed in the wrong order; match the
   * parameter list exactly when calling.
   */
  public Trigger(String name, String displayName, String description, String alias, String itemsExpression, String identityExpression, String requestBodyExpression, String watermarkExpression, ParameterDataType watermarkType, List<TriggerParameter> parameters, List<ParameterBinding> parameterBindings, TypeDefinition triggerOutputType, String outputMediaType, String muleMetadataScope, String eventExpression, String startValueExpression, boolean sidecar, String fqn, boolean refined, ConnectorOperation operation) {
    this.name = name;
    this.displayName = displayName;
    this.description = description;
    this.alias = alias;
    this.itemsExpression = itemsExpression;
    this.identityExpression = identityExpression;
    this.requestBodyExpression = requestBodyExpression;
    this.watermarkExpression = watermarkExpression;
    this.watermarkType = watermarkType;
    this.parameters = parameters;
    this.parameterBindings = parameterBindings;
    this.triggerOutputType = triggerOutputType;
    this.outputMediaType = outputMediaType;
    this.muleMetadataScope = muleMetadataScope;
    this.eventExpression = eventExpression;
    this.startValueExpression = startValueExpression;
    this.sidecar = sidecar;
    this.fqn = fqn;
    this.refined = refined;
    this.operation = operation;
  }

  public String getName() {
    return name;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getDescription() {
    return description;
  }

  public String getAlias() {
    return alias;
  }

  public String getItemsExpression() {
    return itemsExpression;
  }

  public String getIdentityExpression() {
    return identityExpression;
  }

  public String getRequestBodyExpression() {
    return requestBodyExpression;
  }

  public String getWatermarkExpression() {
    return watermarkExpression;
  }

  public ParameterDataType getWatermarkType() {
    return watermarkType;
  }

  public List<TriggerParameter> getParameters() {
    return parameters;
  }

  public List<ParameterBinding> getParameterBindings() {
    return parameterBindings;
  }

  public TypeDefinition getTriggerOutputType() {
    return triggerOutputType;
  }

  public String getOutputMediaType() {
    return outputMediaType;
  }

  public String getMuleMetadataScope() {
    return muleMetadataScope;
  }

  public String getEventExpression() {
    return eventExpression;
  }

  public String getStartValueExpression() {
    return startValueExpression;
  }

  public boolean isSidecar() {
    return sidecar;
  }

  /**
   * Returned as a plain String, unlike CustomAuthenticationScheme.getFqn, which wraps its value in
   * Optional.
   */
  public String getFqn() {
    return fqn;
  }

  public boolean isRefined() {
    return refined;
  }

  public ConnectorOperation getOperation() {
    return operation;
  }

  /**
   * Not final and not a constructor argument: it stays null until setSampleData is called.
   */
  private ResolverExpression<SampleDataDefinition> sampleData;

  /** The name used in generated code. */
  public String getInternalName() {
    // Computed on each call: the trigger name is turned into an XML name, which is then turned
    // into lower camel case. These are the same two steps BaseParameter.getInternalName applies to
    // external names.
    return JavaUtils.getJavaLowerCamelNameFromXml(XmlUtils.getXmlName(name));
  }

  public ResolverExpression<SampleDataDefinition> getSampleData() {
    return sampleData;
  }

  /**
   * Replaces any earlier value; passing null clears it.
   */
  public void setSampleData(ResolverExpression<SampleDataDefinition> sampleData) {
    this.sampleData = sampleData;
  }
}
