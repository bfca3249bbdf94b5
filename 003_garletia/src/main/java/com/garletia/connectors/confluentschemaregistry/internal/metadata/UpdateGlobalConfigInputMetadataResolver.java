/*
 * Gives input metadata for update-global-config from a JSON schema file, and it inherits its
 * format.
 */
package com.garletia.connectors.confluentschemaregistry.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.input.JsonInputMetadataResolver;

public class UpdateGlobalConfigInputMetadataResolver extends JsonInputMetadataResolver {

  @Override
  public String getSchemaPath() {
    // It reuses the global compatibility level output schema, which is shared by four resolvers.
    return "/schemas/get-global-compatibility-level-output-schema.json";
  }

  public String getCategoryName() {
    return "update-global-config-type-resolver";
  }

}
