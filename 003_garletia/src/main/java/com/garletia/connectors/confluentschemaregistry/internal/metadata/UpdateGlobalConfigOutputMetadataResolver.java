/*
 * Gives output metadata for update-global-config from a JSON schema file, and it inherits its
 * format.
 */
package com.garletia.connectors.confluentschemaregistry.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

public class UpdateGlobalConfigOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    // This path is shared with the delete-subject-version output and three other resolvers.
    return "/schemas/delete-subject-version-output-schema.json";
  }

  public String getCategoryName() {
    return "update-global-config-type-resolver";
  }

}
