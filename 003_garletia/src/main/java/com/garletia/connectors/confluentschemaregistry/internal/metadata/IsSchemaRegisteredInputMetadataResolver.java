/*
 * Gives input metadata for the is-schema-registered category from its own JSON schema file, in the
 * schema registry JSON media type.
 */
package com.garletia.connectors.confluentschemaregistry.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.input.FromJsonInputMetadataResolver;

import org.mule.metadata.api.model.MetadataFormat;

public class IsSchemaRegisteredInputMetadataResolver extends FromJsonInputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/is-schema-registered-input-schema.json";
  }

  /**
   * IsSchemaRegisteredOutputMetadataResolver reports the same category, which pairs input and
   * output.
   */
  public String getCategoryName() {
    return "is-schema-registered-type-resolver";
  }

  @Override
  public MetadataFormat getFormat() {
    // The media type is the label, the identifier and the only valid MIME type.
    return new MetadataFormat("application/vnd.schemaregistry.v1+json", "application/vnd.schemaregistry.v1+json", new String[]{"application/vnd.schemaregistry.v1+json"});
  }

}
