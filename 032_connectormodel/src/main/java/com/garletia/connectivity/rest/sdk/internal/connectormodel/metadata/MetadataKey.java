/*
 * Immutable holder for a metadata key's kind string, set once at construction.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.metadata;

public class MetadataKey {

  private final String kind;

  public MetadataKey(String kind) {
    this.kind = kind;
  }

  public String getKind() {
    return kind;
  }
}
