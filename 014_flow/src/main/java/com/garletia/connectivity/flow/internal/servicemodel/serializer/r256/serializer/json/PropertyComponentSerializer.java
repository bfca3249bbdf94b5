/*
 * Writes a property component, adding its required and nullable flags, property type and binding
 * to the common fields.
 */
package com.garletia.connectivity.flow.internal.servicemodel.serializer.r256.serializer.json;

import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.garletia.connectivity.flow.api.servicemodel.PropertyComponent;

public class PropertyComponentSerializer extends AbstractComponentSerializer<PropertyComponent> {

  @Override
  protected void doSerialize(PropertyComponent src, JsonObject jsonObject, JsonSerializationContext jsonSerializationContext) {
    // Flags are always written; propertyType and binding are skipped when null or empty.
    jsonObject.addProperty("required", src.isRequired());
    jsonObject.addProperty("nullable",src.isNullable());
    addStringProperty(jsonObject, "propertyType", src.getPropertyType());
    addStringProperty(jsonObject, "binding", src.getBinding());
  }

}
