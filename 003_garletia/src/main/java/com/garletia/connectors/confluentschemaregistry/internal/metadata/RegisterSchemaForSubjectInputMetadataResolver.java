/*
 * Gives input metadata for register-schema-for-subject from a JSON schema file, in the schema
 * registry JSON media type.
 */
package com.garletia.connectors.confluentschemaregistry.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.input.FromJsonInputMetadataResolver;

import org.mule.metadata.api.model.MetadataFormat;

public class RegisterSchemaForSubjectInputMetadataResolver extends FromJsonInputMetadataResolver {

  @Override
  public String getSchemaPath() {
    // It shares this file with the get-schema-by-id output and create-schema-for-subject input
    // resolvers, so edits there reshape this input.
    return "/schemas/get-schema-by-id-output-schema.json";
  }

  public String getCategoryName() {
    // The output resolver uses this same category name.
    return "register-schema-for-subject-type-resolver";
  }

  @Override
  public MetadataFormat getFormat() {
    return new MetadataFormat("application/vnd.schemaregistry.v1+json", "application/vnd.schemaregistry.v1+json", new String[]{"application/vnd.schemaregistry.v1+json"});
  }
}
