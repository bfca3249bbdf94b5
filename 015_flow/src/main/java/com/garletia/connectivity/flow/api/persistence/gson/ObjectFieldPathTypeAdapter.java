/*
 * Writes a field selector as one JSON string taken from its toString(). There is no type lookup,
 * so relative selectors are accepted here, unlike in toJsonPath.
 */
package com.garletia.connectivity.flow.api.persistence.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;

import java.lang.reflect.Type;

public class ObjectFieldPathTypeAdapter implements JsonSerializer<ObjectFieldSelector> {

  @Override
  public JsonElement serialize(ObjectFieldSelector objectFieldSelector, Type type,
                               JsonSerializationContext jsonSerializationContext) {
    return new JsonPrimitive(objectFieldSelector.toString());
  }

}
