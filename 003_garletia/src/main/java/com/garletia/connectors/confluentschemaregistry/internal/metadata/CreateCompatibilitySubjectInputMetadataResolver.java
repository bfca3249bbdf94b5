/*
 * Gives input metadata for the create-compatibility-subject category from a JSON schema file, in
 * the schema registry JSON media type.
 */
package com.garletia.connectors.confluentschemaregistry.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.input.FromJsonInputMetadataResolver;

import org.mule.metadata.api.model.MetadataFormat;

public class CreateCompatibilitySubjectInputMetadataResolver extends FromJsonInputMetadataResolver {

  @Override
  public String getSchemaPath() {
    // Four output resolvers also point at this schema file: delete-subject-version,
    // get-schema-for-subject-version, update-global-config and update-subject-config, so editing
    // it changes all five.
    return "/schemas/delete-subject-version-output-schema.json";
  }

  /**
   * The matching output resolver uses the same category name, which pairs the two.
   */
  public String getCategoryName() {
    return "create-compatibility-subject-type-resolver";
  }

  @Override
  public MetadataFormat getFormat() {
    return new MetadataFormat("application/vnd.schemaregistry.v1+json", "application/vnd.schemaregistry.v1+json", new String[]{"application/vnd.schemaregistry.v1+json"});
  }
}
