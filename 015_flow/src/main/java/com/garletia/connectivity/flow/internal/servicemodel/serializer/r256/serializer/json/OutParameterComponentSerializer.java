/*
 * Writes an output parameter the same way as an input one: required and nullable appear as
 * booleans, while parameter type and binding are omitted when null or empty.
 */
package com.garletia.connectivity.flow.internal.servicemodel.serializer.r256.serializer.json;

import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.garletia.connectivity.flow.internal.servicemodel.model.OutParameterComponent;

public class OutParameterComponentSerializer extends AbstractComponentSerializer<OutParameterComponent> {
  @Override
  protected void doSerialize(OutParameterComponent src, JsonObject jsonObject, JsonSerializationContext jsonSerializationContext) {
    jsonObject.addProperty("required", src.isRequired());
    jsonObject.addProperty("nullable", src.isNullable());
    addStringProperty(jsonObject, "parameterType", src.getParameterType());
    addStringProperty(jsonObject, "binding", src.getBinding());
  }
}
