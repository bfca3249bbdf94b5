/*
 * Gives input metadata for update-subject-config from a JSON schema file, and it inherits its
 * format.
 */
package com.garletia.connectors.confluentschemaregistry.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.input.JsonInputMetadataResolver;

public class UpdateSubjectConfigInputMetadataResolver extends JsonInputMetadataResolver {

  @Override
  public String getSchemaPath() {
    // The file is shared with the global compatibility level output and two other resolvers.
    return "/schemas/get-global-compatibility-level-output-schema.json";
  }

  public String getCategoryName() {
    return "update-subject-config-type-resolver";
  }

}
