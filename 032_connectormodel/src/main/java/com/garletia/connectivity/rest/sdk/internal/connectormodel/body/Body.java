package com.garletia.connectivity.rest.sdk.internal.connectormodel.body;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.metadata.OverrideResolver;
import java.util.List;

/**
 * The request body of an operation: its identifier, its fields and the resolver of its type.
 */
public class Body {

  private final String bodyIdentifier;
  private final List<Field> fields;
  private final OverrideResolver overrideResolver;

  public Body(String bodyIdentifier, List<Field> fields, OverrideResolver overrideResolver) {
    this.bodyIdentifier = bodyIdentifier;
    this.fields = fields;
    this.overrideResolver = overrideResolver;
  }

  public String getBodyIdentifier() {
    return bodyIdentifier;
  }

  public List<Field> getFields() {
    return fields;
  }

  public OverrideResolver getOverrideResolver() {
    return overrideResolver;
  }
}
