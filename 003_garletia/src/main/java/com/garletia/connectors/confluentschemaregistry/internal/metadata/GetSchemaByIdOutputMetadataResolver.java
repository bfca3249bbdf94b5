/*
 * Gives output metadata for get-schema-by-id from a JSON schema file, in the schema registry JSON
 * media type.
 */
package com.garletia.connectors.confluentschemaregistry.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.FromJsonOutputMetadataResolver;

import org.mule.metadata.api.model.MetadataFormat;

public class GetSchemaByIdOutputMetadataResolver extends FromJsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    // Both the create-schema-for-subject and register-schema-for-subject input resolvers also use
    // this file.
    return "/schemas/get-schema-by-id-output-schema.json";
  }

  public String getCategoryName() {
    return "get-schema-by-id-type-resolver";
  }

  @Override
  public MetadataFormat getFormat() {
    // The media type is the label, the identifier and the single valid MIME type.
    return new MetadataFormat("application/vnd.schemaregistry.v1+json", "application/vnd.schemaregistry.v1+json", new String[]{"application/vnd.schemaregistry.v1+json"});
  }
}
