/*
 * Serializes a correlation field mapping as two JSONPath strings. inputField is resolved against
 * the input type and outputField against the output type, both fixed when the adapter is built.
 * Each side goes through SerializationUtils.toJsonPath, so a relative selector or a field missing
 * from its type throws IllegalArgumentException.
 */
package com.garletia.connectivity.flow.api.persistence.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.garletia.connectivity.flow.api.model.batch.correlation.FieldMapping;
import com.garletia.connectivity.flow.api.persistence.SerializationUtils;

import java.lang.reflect.Type;

import org.mule.weave.v2.api.tooling.ts.DWType;

public class FieldMappingTypeAdapter implements JsonSerializer<FieldMapping> {

  private final DWType inputType;
  private final DWType outputType;

  public FieldMappingTypeAdapter(DWType inputType, DWType outputType) {
    this.inputType = inputType;
    this.outputType = outputType;
  }


  @Override
  public JsonElement serialize(FieldMapping mapping,
                               Type type,
                               JsonSerializationContext context) {

    JsonObject object = new JsonObject();
    object.addProperty("inputField", SerializationUtils.toJsonPath(mapping.inputField(), inputType));
    // The input path is computed first, so an error on the input side is raised before the output
    // side is checked.
    object.addProperty("outputField", SerializationUtils.toJsonPath(mapping.outputField(), outputType));
    return object;
  }
}
