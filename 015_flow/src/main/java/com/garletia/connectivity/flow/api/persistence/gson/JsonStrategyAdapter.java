/*
 * Base serializer for strategies. It writes a strategy's own fields and then adds the "by"
 * discriminator that each subclass derives.
 */
package com.garletia.connectivity.flow.api.persistence.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public abstract class JsonStrategyAdapter<T> implements JsonSerializer<T> {

  @Override
  public JsonElement serialize(T strategy, Type type, JsonSerializationContext jsonSerializationContext) {
    // The runtime class is passed so that the concrete strategy's fields are written.
    JsonElement element = jsonSerializationContext.serialize(strategy, strategy.getClass());
    // getAsJsonObject throws IllegalStateException if the strategy does not serialize to an
    // object.
    JsonObject object = element.getAsJsonObject();
    object.addProperty("by", getBy(strategy));
    return object;
  }

  protected abstract String getBy(T value);


}
