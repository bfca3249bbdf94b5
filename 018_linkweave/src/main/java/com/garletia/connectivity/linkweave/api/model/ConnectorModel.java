/*
 * Abstract base that adds a name, display name and instructions to Model's model reference. Its
 * builder collects them through fluent setters that return getThis(), so chains keep the concrete
 * builder type.
 */
package com.garletia.connectivity.linkweave.api.model;

import org.jspecify.annotations.Nullable;

/**
 * Base of the connector models: the connector's name, display name and loading instructions.
 */
public abstract class ConnectorModel extends Model {

  private static final long serialVersionUID = 1L;

  protected final String name;
  protected final @Nullable String displayName;
  protected final @Nullable String instructions;

  protected ConnectorModel(@Nullable String modelReference, String name, @Nullable String displayName,
                           @Nullable String instructions) {
    super(modelReference);
    this.name = name;
    this.displayName = displayName;
    this.instructions = instructions;
  }

  public String getName() {
    return name;
  }

  public @Nullable String getDisplayName() {
    return displayName;
  }

  public @Nullable String getInstructions() {
    return instructions;
  }

  public abstract static class Builder<M extends ConnectorModel, B extends Builder<M, B>> extends Model.Builder<M, B> {

    /**
     * Nullable until build. Nothing in this builder checks them, so what a missing name means is
     * left to the subclass that creates the model.
     */
    protected @Nullable String name;
    protected @Nullable String displayName;
    protected @Nullable String instructions;

    public B withName(String name) {
      this.name = name;
      return getThis();
    }

    /**
     * No fallback happens here; callers such as the trigger loader pick the display name before
     * setting it.
     */
    public B withDisplayName(String displayName) {
      this.displayName = displayName;
      return getThis();
    }

    public B withInstructions(@Nullable String instructions) {
      this.instructions = instructions;
      return getThis();
    }
  }
}
