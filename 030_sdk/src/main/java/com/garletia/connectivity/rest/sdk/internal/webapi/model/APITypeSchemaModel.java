/*
 * Abstract holder of a TypeSchema that subclasses assign; getTypeSchema returns null until they
 * do.
 */
package com.garletia.connectivity.rest.sdk.internal.webapi.model;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema.TypeSchema;

public abstract class APITypeSchemaModel {

  protected TypeSchema typeSchema;

  public TypeSchema getTypeSchema() {
    return typeSchema;
  }
}
