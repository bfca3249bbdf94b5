/*
 * Holds the name, display name, description and default value of one parameter of a built-in
 * security scheme, all set once in the constructor.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

/**
 * Default value and display data of a parameter of a built-in security scheme.
 */
public class SecurityDefaultParameterDescriptor extends DescriptorElement {

  private final String name;
  private final String displayName;
  private final String description;
  /**
   * Kept as raw text. This class does not parse or check it.
   */
  private final String defaultValue;

  public SecurityDefaultParameterDescriptor(String name, String displayName, String description, String defaultValue, DescriptorElementLocation location) {
    super(location);
    this.name = name;
    this.displayName = displayName;
    this.description = description;
    this.defaultValue = defaultValue;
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

  public String getDefaultValue() {
    return defaultValue;
  }
}
