package com.garletia.connectivity.rest.sdk.internal.connectormodel;

/**
 * Encapsulates the connector configuration, determining whether the configuration has been refined.
 */
public class ConnectorConfiguration {

  /**
   * Fixed at construction; no setter changes it afterwards.
   */
  private boolean refined;

  public ConnectorConfiguration(boolean refined) {
    this.refined = refined;
  }

  public boolean isRefined() {
    return refined;
  }
}
