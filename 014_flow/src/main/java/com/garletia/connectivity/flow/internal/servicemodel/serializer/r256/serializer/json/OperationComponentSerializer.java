/*
 * Writes an operation component, adding version, kind and binding when they are non-empty.
 */
package com.garletia.connectivity.flow.internal.servicemodel.serializer.r256.serializer.json;

import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.garletia.connectivity.flow.api.servicemodel.OperationComponent;

public class OperationComponentSerializer extends AbstractComponentSerializer<OperationComponent> {

  @Override
  protected void doSerialize(OperationComponent src, JsonObject jsonObject,
      JsonSerializationContext jsonSerializationContext) {
    addStringProperty(jsonObject, "version", src.getVersion());
    addStringProperty(jsonObject, "kind", src.getKind());
    addStringProperty(jsonObject, "binding", src.getBinding());

  }

}
