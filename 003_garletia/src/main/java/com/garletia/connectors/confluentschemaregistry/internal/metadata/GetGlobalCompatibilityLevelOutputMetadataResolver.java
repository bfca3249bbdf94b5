/*
 * Gives output metadata for the global compatibility level from a JSON schema file, relying on the
 * inherited format.
 */
package com.garletia.connectors.confluentschemaregistry.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

public class GetGlobalCompatibilityLevelOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    // The subject-config output and both update-config input resolvers reuse this file, so edits
    // affect four resolvers.
    return "/schemas/get-global-compatibility-level-output-schema.json";
  }

  public String getCategoryName() {
    return "get-global-compatibility-level-type-resolver";
  }

}
