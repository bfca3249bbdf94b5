/*
 * Gives output metadata for a subject's configuration from a JSON schema file, with the format
 * left to the inherited class.
 */
package com.garletia.connectors.confluentschemaregistry.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

public class GetSubjectConfigOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    // The global compatibility level resolver and both update-config input resolvers share this
    // file.
    return "/schemas/get-global-compatibility-level-output-schema.json";
  }

  public String getCategoryName() {
    return "get-subject-config-type-resolver";
  }

}
