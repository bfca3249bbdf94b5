package com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter;

/**
 * Display name and description of a parameter of a built-in security scheme.
 */
public class SecurityDefaultParameter {

  private final String displayName;
  private final String description;

  public SecurityDefaultParameter(String displayName, String description) {
    this.displayName = displayName;
    this.description = description;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getDescription() {
    return description;
  }
}
