/*
 * Gives output metadata for the delete-subject-version operation from a JSON schema file, in the
 * schema registry JSON media type.
 */
package com.garletia.connectors.confluentschemaregistry.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.FromJsonOutputMetadataResolver;

import org.mule.metadata.api.model.MetadataFormat;

public class DeleteSubjectVersionOutputMetadataResolver extends FromJsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    // Four other resolvers point at this path too: create-compatibility-subject input,
    // get-schema-for-subject-version output, and both update-config outputs.
    return "/schemas/delete-subject-version-output-schema.json";
  }

  public String getCategoryName() {
    return "delete-subject-version-type-resolver";
  }

  @Override
  public MetadataFormat getFormat() {
    // A new format object is built per call, with the same string in all three slots.
    return new MetadataFormat("application/vnd.schemaregistry.v1+json", "application/vnd.schemaregistry.v1+json", new String[]{"application/vnd.schemaregistry.v1+json"});
  }
}
