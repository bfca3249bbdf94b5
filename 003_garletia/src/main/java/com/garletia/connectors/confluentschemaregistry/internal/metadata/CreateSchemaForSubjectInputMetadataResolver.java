/*
 * Gives input metadata for the create-schema-for-subject category from a JSON schema file, in the
 * schema registry JSON media type.
 */
package com.garletia.connectors.confluentschemaregistry.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.input.FromJsonInputMetadataResolver;

import org.mule.metadata.api.model.MetadataFormat;

public class CreateSchemaForSubjectInputMetadataResolver extends FromJsonInputMetadataResolver {

  @Override
  public String getSchemaPath() {
    // The get-schema-by-id output and register-schema-for-subject input resolvers share this file,
    // so changes to it reach all three.
    return "/schemas/get-schema-by-id-output-schema.json";
  }

  public String getCategoryName() {
    return "create-schema-for-subject-type-resolver";
  }

  @Override
  public MetadataFormat getFormat() {
    return new MetadataFormat("application/vnd.schemaregistry.v1+json", "application/vnd.schemaregistry.v1+json", new String[]{"application/vnd.schemaregistry.v1+json"});
  }
}
