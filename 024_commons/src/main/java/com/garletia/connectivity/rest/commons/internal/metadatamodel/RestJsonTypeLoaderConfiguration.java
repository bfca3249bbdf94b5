package com.garletia.connectivity.rest.commons.internal.metadatamodel;

/**
 * What a {@link RestJsonTypeLoader} records while it reads a schema: the location of each (sub)schema, so that
 * custom fields can later be found and substituted, and which schema location is the custom field itself.
 */
public class RestJsonTypeLoaderConfiguration {

  private final boolean traceCustomFieldLocation;
  private final boolean traceSubSchemaLocation;
  private final String customField;

  private RestJsonTypeLoaderConfiguration(Builder builder) {
    this.traceCustomFieldLocation = builder.traceCustomFieldLocation;
    this.traceSubSchemaLocation = builder.traceSubSchemaLocation;
    this.customField = builder.customField;
  }

  public static Builder builder() {
    return new Builder();
  }

  public boolean isTraceCustomFieldLocation() {
    return traceCustomFieldLocation;
  }

  public boolean isTraceSubSchemaLocation() {
    return traceSubSchemaLocation;
  }

  public String getCustomField() {
    return customField;
  }

  /**
   * Builds a {@link RestJsonTypeLoaderConfiguration}; nothing is traced by default.
   */
  public static class Builder {

    private boolean traceCustomFieldLocation;
    private boolean traceSubSchemaLocation;
    private String customField;

    public Builder traceCustomFieldLocation() {
      this.traceCustomFieldLocation = true;
      return this;
    }

    public Builder traceSubSchemaLocation() {
      this.traceSubSchemaLocation = true;
      return this;
    }

    public Builder customField(String customField) {
      this.customField = customField;
      return this;
    }

    public RestJsonTypeLoaderConfiguration build() {
      return new RestJsonTypeLoaderConfiguration(this);
    }
  }
}
