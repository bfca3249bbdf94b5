/*
 * Writes an enum component with its value map as a nested JSON object, plus its element type.
 */
package com.garletia.connectivity.flow.internal.servicemodel.serializer.r256.serializer.json;

import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.garletia.connectivity.flow.api.servicemodel.EnumComponent;

public class EnumComponentSerializer extends AbstractComponentSerializer<EnumComponent> {

  @Override
  protected void doSerialize(EnumComponent src, JsonObject jsonObject,
      JsonSerializationContext jsonSerializationContext) {
    JsonObject enumValues = new JsonObject();
    // Entries whose value is null or empty are dropped from the map. The enumValues key is still
    // written, even if it ends up empty.
    src.getEnumValues().forEach((key, value) -> addStringProperty(enumValues, key, value));
    jsonObject.add("enumValues", enumValues);
    addStringProperty(jsonObject, "elementType", src.getElementType());
  }

}
