/*
 * Serializes a TypeModel as whatever the context produces for its data type alone, so the wrapper
 * adds no JSON level of its own.
 */
package com.garletia.connectivity.flow.api.persistence.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.garletia.connectivity.linkweave.api.model.TypeModel;

import java.lang.reflect.Type;

public class FlowTypeModelAdapter implements JsonSerializer<TypeModel> {

  @Override
  public JsonElement serialize(TypeModel src, Type typeOfSrc, JsonSerializationContext context) {
    return context.serialize(src.getDataType());
  }
}
