/*
 * Gives output metadata for get-subject-versions from a JSON schema file, in the schema registry
 * JSON media type.
 */
package com.garletia.connectors.confluentschemaregistry.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.FromJsonOutputMetadataResolver;

import org.mule.metadata.api.model.MetadataFormat;

public class GetSubjectVersionsOutputMetadataResolver extends FromJsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    // It reuses the delete-subject output schema, so any change there also reshapes this output.
    return "/schemas/delete-subject-output-schema.json";
  }

  public String getCategoryName() {
    return "get-subject-versions-type-resolver";
  }

  @Override
  public MetadataFormat getFormat() {
    // The media type is the label, the identifier and the single accepted MIME type.
    return new MetadataFormat("application/vnd.schemaregistry.v1+json", "application/vnd.schemaregistry.v1+json", new String[]{"application/vnd.schemaregistry.v1+json"});
  }
}
