/*
 * Serializes an array component as the common fields plus its element type, which is dropped like
 * the other strings when null or empty.
 */
package com.garletia.connectivity.flow.internal.servicemodel.serializer.r256.serializer.json;

import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.garletia.connectivity.flow.internal.servicemodel.model.ArrayTypeComponent;

public class ArrayTypeComponentSerializer extends AbstractComponentSerializer<ArrayTypeComponent> {
  @Override
  protected void doSerialize(ArrayTypeComponent src, JsonObject jsonObject, JsonSerializationContext jsonSerializationContext) {
      addStringProperty(jsonObject, "elementType", src.getElementType());
  }
}
