/*
 * Holds schema text for its subclasses; equals needs the exact same class and equal text, ignoring
 * XmlTypeSchema's element name and path, and hashCode uses the text alone.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema;

/**
 * A schema of a type, as text.
 */
public abstract class TypeSchema {

  private final String rawSchema;

  public TypeSchema(String rawSchema) {
    this.rawSchema = rawSchema;
  }

  public String getRawSchema() {
    return rawSchema;
  }

  @Override
  public boolean equals(Object o) {
    return o != null && o.getClass() == getClass() && rawSchema.equals(((TypeSchema) o).rawSchema);
  }

  @Override
  public int hashCode() {
    return rawSchema.hashCode();
  }
}
