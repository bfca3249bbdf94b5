/*
 * Carries one polling trigger from the descriptor: its naming (name, base, fqn, alias), the base
 * endpoint it calls, its own parameters and their bindings, and the expressions for items,
 * identity and events. It also holds the watermark, start value, output schema and refined flag.
 * Instances come from the seventeen-argument constructor or from the nested builder, whose build
 * passes every value by position. Unset values stay null.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

import java.util.List;

/**
 * A polling trigger declared in the descriptor.
 */
public class TriggerDescriptor extends DescriptorElement {

  private final String name;
  private final String base;
  private final String fqn;
  /**
   * Either the method-path or the operation-id kind of base endpoint. Callers read getPath,
   * getMethod or getOperationId, and the kind that does not apply returns null.
   */
  private final BaseEndpointDescriptor baseEndpoint;
  private final String displayName;
  private final String description;
  /**
   * Parameters declared for the trigger itself, kept separate from parameterBindings, which binds
   * values into the request.
   */
  private final List<TriggerParameterDescriptor> parameters;
  /**
   * May be null when the builder never set it.
   */
  private final ParameterBindingsDescriptor parameterBindings;
  /**
   * Stored as raw expression text. It is not parsed here.
   */
  private final String itemsExpression;
  /**
   * A TriggerWatermarkDescriptor, or null when the descriptor gives none.
   */
  private final TriggerWatermarkDescriptor watermark;
  private final String identityExpression;
  /**
   * Resolved lazily through SchemeDescriptor.getContent, like the operation schemas.
   */
  private final SchemeDescriptor outputTypeSchema;
  private final String alias;
  private final String eventExpression;
  private final String startValue;
  /**
   * Boxed, so null is possible, as getRefined's comment says.
   */
  private final Boolean refined;

  /**
   * Stores every argument by reference and passes location to DescriptorElement. Ten parameters
   * are plain Strings, so argument order matters.
   */
  public TriggerDescriptor(String name, String base, String fqn, BaseEndpointDescriptor baseEndpoint, String displayName, String description, List<TriggerParameterDescriptor> parameters, ParameterBindingsDescriptor parameterBindings, String itemsExpression, TriggerWatermarkDescriptor watermark, String identityExpression, SchemeDescriptor outputTypeSchema, String alias, String eventExpression, String startValue, Boolean refined, DescriptorElementLocation location) {
    super(location);
    this.name = name;
    this.base = base;
    this.fqn = fqn;
    this.baseEndpoint = baseEndpoint;
    this.displayName = displayName;
    this.description = description;
    this.parameters = parameters;
    this.parameterBindings = parameterBindings;
    this.itemsExpression = itemsExpression;
    this.watermark = watermark;
    this.identityExpression = identityExpression;
    this.outputTypeSchema = outputTypeSchema;
    this.alias = alias;
    this.eventExpression = eventExpression;
    this.startValue = startValue;
    this.refined = refined;
  }

  public String getName() {
    return name;
  }

  public String getBase() {
    return base;
  }

  public String getFqn() {
    return fqn;
  }

  public BaseEndpointDescriptor getBaseEndpoint() {
    return baseEndpoint;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getDescription() {
    return description;
  }

  public List<TriggerParameterDescriptor> getParameters() {
    return parameters;
  }

  public ParameterBindingsDescriptor getParameterBindings() {
    return parameterBindings;
  }

  public String getItemsExpression() {
    return itemsExpression;
  }

  public TriggerWatermarkDescriptor getWatermark() {
    return watermark;
  }

  public String getIdentityExpression() {
    return identityExpression;
  }

  public SchemeDescriptor getOutputTypeSchema() {
    return outputTypeSchema;
  }

  public String getAlias() {
    return alias;
  }

  public String getEventExpression() {
    return eventExpression;
  }

  /** The expression whose value is the watermark of a first poll; null when the descriptor gives none. */
  public String getStartValue() {
    return startValue;
  }

  /** True when the author keeps the trigger's refinement class; null when the descriptor does not say. */
  public Boolean getRefined() {
    return refined;
  }

  /**
   * Returns a new builder with all values null. Each setter returns that builder so calls chain.
   */
  public static Builder builder() {
    return new Builder();
  }

  /** Builder of {@link TriggerDescriptor}; unset values stay null. */
  public static class Builder {

    /**
     * These fields mirror the outer class one for one, plus the location that build forwards.
     */
    private String name;
    private String base;
    private String fqn;
    private BaseEndpointDescriptor baseEndpoint;
    private String displayName;
    private String description;
    private List<TriggerParameterDescriptor> parameters;
    private ParameterBindingsDescriptor parameterBindings;
    private String itemsExpression;
    private TriggerWatermarkDescriptor watermark;
    private String identityExpression;
    private SchemeDescriptor outputTypeSchema;
    private String alias;
    private String eventExpression;
    private String startValue;
    private Boolean refined;
    /**
     * Passed on to DescriptorElement, not stored here.
     */
    private DescriptorElementLocation location;

    public Builder name(String name) {
      this.name = name;
      return this;
    }

    public Builder base(String base) {
      this.base = base;
      return this;
    }

    public Builder fqn(String fqn) {
      this.fqn = fqn;
      return this;
    }

    public Builder baseEndpoint(BaseEndpointDescriptor baseEndpoint) {
      this.baseEndpoint = baseEndpoint;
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

    public Builder parameters(List<TriggerParameterDescriptor> parameters) {
      this.parameters = parameters;
      return this;
    }

    public Builder parameterBindings(ParameterBindingsDescriptor parameterBindings) {
      this.parameterBindings = parameterBindings;
      return this;
    }

    public Builder itemsExpression(String itemsExpression) {
      this.itemsExpression = itemsExpression;
      return this;
    }

    public Builder watermark(TriggerWatermarkDescriptor watermark) {
      this.watermark = watermark;
      return this;
    }

    public Builder identityExpression(String identityExpression) {
      this.identityExpression = identityExpression;
      return this;
    }

    public Builder outputTypeSchema(SchemeDescriptor outputTypeSchema) {
      this.outputTypeSchema = outputTypeSchema;
      return this;
    }

    public Builder alias(String alias) {
      this.alias = alias;
      return this;
    }

    public Builder eventExpression(String eventExpression) {
      this.eventExpression = eventExpression;
      return this;
    }

    public Builder startValue(String startValue) {
      this.startValue = startValue;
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
     * The argument order follows the constructor. Runs of String arguments, such as
     * itemsExpression next to identityExpression, would still compile if swapped. A new field must
     * take the same position in both lists. Each call creates a new descriptor from the current
     * values.
     */
    public TriggerDescriptor build() {
      return new TriggerDescriptor(name, base, fqn, baseEndpoint, displayName, description, parameters, parameterBindings, itemsExpression, watermark, identityExpression, outputTypeSchema, alias, eventExpression, startValue, refined, location);
    }
  }
}
