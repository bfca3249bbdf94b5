package com.garletia.connectivity.rest.sdk.internal.webapi.model.type;

/**
 * The primitive type of a value of an API spec. Subclasses set primitiveType.
 */
public abstract class APIPrimitiveTypeModel {

  protected APIPrimitiveType primitiveType;

  public APIPrimitiveType getPrimitiveType() {
    return primitiveType;
  }
}
