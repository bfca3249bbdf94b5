/*
 * A Gson serializer for an equals-partition strategy that writes an object with "ignoreCase" and
 * "field" properties. The field selector becomes a JSONPath against the input type fixed at
 * construction.
 */
package com.garletia.connectivity.flow.api.persistence.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.garletia.connectivity.flow.api.model.batch.input.partition.PartitionEqualsStrategy;
import com.garletia.connectivity.flow.api.persistence.SerializationUtils;

import java.lang.reflect.Type;

import org.mule.weave.v2.api.tooling.ts.DWType;

public class PartitionEqualsStrategyTypeAdapter implements JsonSerializer<PartitionEqualsStrategy> {

  private final DWType input;

  public PartitionEqualsStrategyTypeAdapter(DWType input) {
    this.input = input;
  }


  @Override
  public JsonElement serialize(PartitionEqualsStrategy partitionEqualsStrategy,
                               Type type,
                               JsonSerializationContext jsonSerializationContext) {
    JsonObject object = new JsonObject();

    object.addProperty("ignoreCase", partitionEqualsStrategy.ignoreCase());
    // toJsonPath throws IllegalArgumentException for a relative selector or a field not found in
    // the input type.
    object.addProperty("field", SerializationUtils.toJsonPath(partitionEqualsStrategy.field(), input));
    return object;

  }
}
