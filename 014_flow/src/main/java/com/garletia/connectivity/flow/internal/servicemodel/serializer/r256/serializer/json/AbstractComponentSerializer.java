/*
 * Base Gson serializer for every component kind. It writes the shared fields, then lets a subclass
 * add its own through doSerialize. Strings that are null or empty are left out of the JSON.
 */
package com.garletia.connectivity.flow.internal.servicemodel.serializer.r256.serializer.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.garletia.connectivity.flow.api.servicemodel.Component;

import java.lang.reflect.Type;

public abstract class AbstractComponentSerializer<T extends Component> implements JsonSerializer<T> {

  @Override
  public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
    JsonObject jsonObject = new JsonObject();
    addStringProperty(jsonObject, "name", src.getName());
    addStringProperty(jsonObject, "componentType", src.getComponentType().getValue());
    addStringProperty(jsonObject, "id", src.getId());
    addStringProperty(jsonObject, "description", src.getDescription());
    addStringProperty(jsonObject, "outer", src.getOuter());
    addStringProperty(jsonObject, "label", src.getLabel());
    doSerialize(src, jsonObject, context);
    return jsonObject;
  }

  /**
   * Hook for subclasses; by default it adds no fields beyond the common ones.
   */
  protected void doSerialize(T src, JsonObject jsonObject, JsonSerializationContext jsonSerializationContext) {

  }

  /**
   * Empty strings count as absent, which is how a blanked name from the loader is dropped.
   */
  protected void addStringProperty(JsonObject jsonObject, String propertyName, String value) {
    if (value != null && !value.isEmpty()) {
      jsonObject.addProperty(propertyName, value);
    }
  }

}
