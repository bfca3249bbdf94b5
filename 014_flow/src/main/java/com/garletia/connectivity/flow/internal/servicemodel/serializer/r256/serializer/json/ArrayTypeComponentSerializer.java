/*
 * Adds the element type to the common fields when writing an array type component.
 */
package com.garletia.connectivity.flow.internal.servicemodel.serializer.r256.serializer.json;

import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.garletia.connectivity.flow.api.servicemodel.ArrayTypeComponent;

public class ArrayTypeComponentSerializer extends AbstractComponentSerializer<ArrayTypeComponent> {

  @Override
  protected void doSerialize(ArrayTypeComponent src, JsonObject jsonObject,
      JsonSerializationContext jsonSerializationContext) {
    // Omitted when null or empty, like the other string fields.
    addStringProperty(jsonObject, "elementType", src.getElementType());
  }

}
