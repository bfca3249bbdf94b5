/*
 * Adds an operation's version, kind and binding after the common fields; each is written only when
 * non-null and non-empty, so an operation with none of them gets only the shared keys.
 */
package com.garletia.connectivity.flow.internal.servicemodel.serializer.r256.serializer.json;

import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.garletia.connectivity.flow.internal.servicemodel.model.OperationComponent;

public class OperationComponentSerializer extends AbstractComponentSerializer<OperationComponent> {
  @Override
  protected void doSerialize(OperationComponent src, JsonObject jsonObject, JsonSerializationContext jsonSerializationContext) {
    addStringProperty(jsonObject, "version", src.getVersion());
    addStringProperty(jsonObject, "kind", src.getKind());
    addStringProperty(jsonObject, "binding", src.getBinding());
  }
}
