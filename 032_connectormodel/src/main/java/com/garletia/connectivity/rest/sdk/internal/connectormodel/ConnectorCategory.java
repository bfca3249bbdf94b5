package com.garletia.connectivity.rest.sdk.internal.connectormodel;

/**
 * Licensing category of a generated connector.
 */
public enum ConnectorCategory {

  COMMUNITY("community"),
  SELECT("select"),
  PREMIUM("premium"),
  CERTIFIED("certified");

  private final String categoryName;

  ConnectorCategory(String categoryName) {
    this.categoryName = categoryName;
  }

  public String getCategoryName() {
    return categoryName;
  }

  /** The category with the given name, ignoring case, or null for a null or unknown name. */
  public static ConnectorCategory fromString(String name) {
    for (ConnectorCategory category : values()) {
      if (category.categoryName.equalsIgnoreCase(name)) {
        return category;
      }
    }
    return null;
  }
}
