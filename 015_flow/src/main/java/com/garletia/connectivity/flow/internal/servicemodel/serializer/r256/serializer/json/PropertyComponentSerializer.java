/*
 * Writes a property: required and nullable are added as booleans on every call, and the property
 * type and binding only when they are non-null and non-empty.
 */
package com.garletia.connectivity.flow.internal.servicemodel.serializer.r256.serializer.json;

import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.garletia.connectivity.flow.internal.servicemodel.model.PropertyComponent;

public class PropertyComponentSerializer extends AbstractComponentSerializer<PropertyComponent> {
  @Override
  protected void doSerialize(PropertyComponent src, JsonObject jsonObject, JsonSerializationContext jsonSerializationContext) {
    jsonObject.addProperty("required", src.isRequired());
    jsonObject.addProperty("nullable", src.isNullable());
    addStringProperty(jsonObject, "propertyType", src.getPropertyType());
    addStringProperty(jsonObject, "binding", src.getBinding());
  }
}
