/*
 * Lets Gson write each DWType as a short id string in place of its structure. The collector passed
 * in is shared with the caller, which writes its catalog separately once serialization is done.
 */
package com.garletia.connectivity.linkweave.api.persistence.gson;

import java.lang.reflect.Type;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import org.mule.weave.v2.api.tooling.ts.DWType;

/**
 * Writes a type as its id in the catalog being collected.
 */
public class WeaveTypeCatalogTypeAdapter implements JsonSerializer<DWType> {

  private final WeaveTypeCatalogCollector collector;

  public WeaveTypeCatalogTypeAdapter(WeaveTypeCatalogCollector collector) {
    this.collector = collector;
  }

  @Override
  public JsonElement serialize(DWType src, Type typeOfSrc, JsonSerializationContext context) {
    // Equal types map to one id through the collector's computeIfAbsent, so a type repeated across
    // the model is stored once.
    return new JsonPrimitive(collector.collect(src));
  }
}
