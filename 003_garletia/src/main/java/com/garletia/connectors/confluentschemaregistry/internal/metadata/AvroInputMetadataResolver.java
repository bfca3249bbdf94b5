/*
 * Gives an operation's input metadata from a bundled Avro input JSON schema and declares the Avro
 * media type as its format.
 */
package com.garletia.connectors.confluentschemaregistry.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.input.FromJsonInputMetadataResolver;

import org.mule.metadata.api.model.MetadataFormat;

public class AvroInputMetadataResolver extends FromJsonInputMetadataResolver {

  /**
   * This one constant fills all three MetadataFormat slots in getFormat, so changing it changes
   * the label, the identifier and the accepted MIME type together.
   */
  private static final String FORMAT = "application/avro";

  @Override
  public String getSchemaPath() {
    return "/schemas/avro-input-schema.json";
  }

  public String getCategoryName() {
    return "avro-type-resolver";
  }

  @Override
  public MetadataFormat getFormat() {
    return new MetadataFormat(FORMAT, FORMAT, new String[]{FORMAT});
  }
}
