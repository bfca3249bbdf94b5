/*
 * Gives output metadata for get-subjects from its own JSON schema file, in the schema registry
 * JSON media type.
 */
package com.garletia.connectors.confluentschemaregistry.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.FromJsonOutputMetadataResolver;

import org.mule.metadata.api.model.MetadataFormat;

public class GetSubjectsOutputMetadataResolver extends FromJsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    // This path is used only by this resolver among those shown.
    return "/schemas/get-subjects-output-schema.json";
  }

  public String getCategoryName() {
    return "get-subjects-type-resolver";
  }

  @Override
  public MetadataFormat getFormat() {
    // A new format object is created on each call, with the same string in all three slots.
    return new MetadataFormat("application/vnd.schemaregistry.v1+json", "application/vnd.schemaregistry.v1+json", new String[]{"application/vnd.schemaregistry.v1+json"});
  }
}
