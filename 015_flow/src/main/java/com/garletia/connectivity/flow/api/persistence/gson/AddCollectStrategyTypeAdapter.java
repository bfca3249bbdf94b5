/*
 * A Gson serializer that writes an add-collect strategy as an object with a single "field"
 * property. The value is the strategy's field selector converted to JSONPath against the input
 * type fixed at construction. A relative selector, or a field missing from that type, makes
 * serialization throw IllegalArgumentException.
 */
package com.garletia.connectivity.flow.api.persistence.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.garletia.connectivity.flow.api.model.batch.input.collect.AddCollectStrategy;
import com.garletia.connectivity.flow.api.persistence.SerializationUtils;

import java.lang.reflect.Type;

import org.mule.weave.v2.api.tooling.ts.DWType;

public class AddCollectStrategyTypeAdapter implements JsonSerializer<AddCollectStrategy> {

  private final DWType input;

  public AddCollectStrategyTypeAdapter(DWType input) {
    this.input = input;
  }


  @Override
  public JsonElement serialize(AddCollectStrategy addCollectStrategy,
                               Type type,
                               JsonSerializationContext jsonSerializationContext) {
    JsonObject object = new JsonObject();

    object.addProperty("field", SerializationUtils.toJsonPath(addCollectStrategy.field(), input));
    return object;

  }
}
