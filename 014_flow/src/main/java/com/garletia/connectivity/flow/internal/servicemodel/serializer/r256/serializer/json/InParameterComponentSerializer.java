/*
 * Writes an in-parameter component, adding its required and nullable flags, parameter type and
 * binding to the common fields.
 */
package com.garletia.connectivity.flow.internal.servicemodel.serializer.r256.serializer.json;

import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.garletia.connectivity.flow.api.servicemodel.InParameterComponent;

public class InParameterComponentSerializer extends AbstractComponentSerializer<InParameterComponent> {

  @Override
  protected void doSerialize(InParameterComponent src, JsonObject jsonObject, JsonSerializationContext jsonSerializationContext) {
    // Booleans are always written, even when false, while the string fields that follow are
    // omitted when empty.
    jsonObject.addProperty("required", src.isRequired());
    jsonObject.addProperty("nullable",src.isNullable());
    addStringProperty(jsonObject, "parameterType", src.getParameterType());
    addStringProperty(jsonObject, "binding", src.getBinding());
  }

}
