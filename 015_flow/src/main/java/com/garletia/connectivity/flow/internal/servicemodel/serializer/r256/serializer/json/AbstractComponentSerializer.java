/*
 * Turns a component into a JSON object: the shared fields are written first, then the subclass
 * hook adds its own keys, and null or empty strings are left out rather than written.
 */
package com.garletia.connectivity.flow.internal.servicemodel.serializer.r256.serializer.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.garletia.connectivity.flow.internal.servicemodel.model.Component;

import java.lang.reflect.Type;

public abstract class AbstractComponentSerializer<T extends Component> implements JsonSerializer<T> {
  @Override
  public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
    JsonObject jsonObject = new JsonObject();

    addStringProperty(jsonObject, "name", src.getName());
    // The component type must be set, since a null one throws here; its label, not the constant
    // name, is written, e.g. ARRAY gives "ListDataType".
    addStringProperty(jsonObject, "componentType", src.getComponentType().getValue());
    addStringProperty(jsonObject, "id", src.getId());
    addStringProperty(jsonObject, "description", src.getDescription());
    addStringProperty(jsonObject, "outer", src.getOuter());
    addStringProperty(jsonObject, "label", src.getLabel());

    // Runs after the common fields, so type-specific keys follow them in the output.
    doSerialize(src, jsonObject, context);

    return jsonObject;
  }

  protected void doSerialize(T src, JsonObject jsonObject, JsonSerializationContext jsonSerializationContext) {
    // Subclasses override this to add their own properties
  }

  /**
   * Both null and "" omit the key entirely, so a description of "" produces no description
   * property.
   */
  protected void addStringProperty(JsonObject jsonObject, String propertyName, String value) {
    if (value != null && !value.isEmpty()) {
      jsonObject.addProperty(propertyName, value);
    }
  }
}
