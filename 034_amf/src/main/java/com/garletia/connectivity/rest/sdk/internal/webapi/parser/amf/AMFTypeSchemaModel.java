package com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf;

import amf.core.client.platform.model.domain.Shape;

import com.garletia.connectivity.rest.sdk.internal.webapi.model.type.schema.APITypeSchemaModel;

/**
 * The JSON schema of a shape, written on demand.
 */
public class AMFTypeSchemaModel extends APITypeSchemaModel {

  public AMFTypeSchemaModel(Shape shape) {
    this.schemaSupplier = shape::toJsonSchema;
  }
}
