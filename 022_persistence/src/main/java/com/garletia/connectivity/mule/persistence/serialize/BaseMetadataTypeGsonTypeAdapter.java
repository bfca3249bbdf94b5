package com.garletia.connectivity.mule.persistence.serialize;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.persistence.MetadataTypeWriter;

/**
 * Gson adapter that writes metadata types through the given writer. The persistence model is only written, so
 * reading is not supported.
 */
public class BaseMetadataTypeGsonTypeAdapter extends TypeAdapter<MetadataType> {

  private final MetadataTypeWriter metadataTypeWriter;

  public BaseMetadataTypeGsonTypeAdapter(MetadataTypeWriter metadataTypeWriter) {
    this.metadataTypeWriter = metadataTypeWriter;
  }

  @Override
  public void write(JsonWriter out, MetadataType value) throws IOException {
    if (value == null) {
      out.nullValue();
    } else {
      metadataTypeWriter.write(value, out);
    }
  }

  @Override
  public MetadataType read(JsonReader in) {
    throw new UnsupportedOperationException("Metadata types are only written");
  }
}
