/*
 * Abstract holder for a primitive type kind; a subclass sets the protected field and
 * getPrimitiveType returns it, or null if unset.
 */
package com.garletia.connectivity.rest.sdk.internal.webapi.model;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.PrimitiveTypeDefinition;

public abstract class APIPrimitiveTypeModel {

  protected PrimitiveTypeDefinition.PrimitiveType primitiveType;

  public PrimitiveTypeDefinition.PrimitiveType getPrimitiveType() {
    return primitiveType;
  }
}
