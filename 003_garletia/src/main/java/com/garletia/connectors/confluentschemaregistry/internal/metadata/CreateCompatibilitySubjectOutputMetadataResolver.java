/*
 * Gives output metadata for the create-compatibility-subject operation from its own JSON schema
 * file, in the schema registry JSON media type.
 */
package com.garletia.connectors.confluentschemaregistry.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.FromJsonOutputMetadataResolver;

import org.mule.metadata.api.model.MetadataFormat;

public class CreateCompatibilitySubjectOutputMetadataResolver extends FromJsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/create-compatibility-subject-output-schema.json";
  }

  /**
   * The matching input resolver uses the same category string, so renaming one without the other
   * splits the pair.
   */
  public String getCategoryName() {
    return "create-compatibility-subject-type-resolver";
  }

  @Override
  public MetadataFormat getFormat() {
    // The media type is the label, the identifier and the single valid MIME type, and each call
    // builds a new instance.
    return new MetadataFormat("application/vnd.schemaregistry.v1+json", "application/vnd.schemaregistry.v1+json", new String[]{"application/vnd.schemaregistry.v1+json"});
  }
}
