/*
 * Pairs an operation's description text with an external documentation link; either may be null,
 * and ApiOperationLoader passes null for the link.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.documentation;

/**
 * Documentation of an operation taken from the API spec.
 */
public class Documentation {

  private final String description;
  private final String externalDocsUrl;

  public Documentation(String description, String externalDocsUrl) {
    this.description = description;
    this.externalDocsUrl = externalDocsUrl;
  }

  public String getDescription() {
    return description;
  }

  public String getExternalDocsUrl() {
    return externalDocsUrl;
  }
}
