package com.garletia.connectivity.rest.sdk.internal.webapi.model.type.schema;

import java.util.function.Supplier;

/**
 * The schema of a type of an API spec, given as text on demand. Subclasses set schemaSupplier.
 */
public abstract class APITypeSchemaModel {

  protected Supplier<String> schemaSupplier;

  public Supplier<String> getSchemaSupplier() {
    return schemaSupplier;
  }
}
