/*
 * Gives output metadata for create-subject from a JSON schema file, and it shares its category
 * with the input resolver.
 */
package com.garletia.connectors.confluentschemaregistry.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

/**
 * It has no getFormat override, so the format comes from the inherited class.
 */
public class CreateSubjectOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/create-subject-output-schema.json";
  }

  public String getCategoryName() {
    return "create-subject-type-resolver";
  }

}
