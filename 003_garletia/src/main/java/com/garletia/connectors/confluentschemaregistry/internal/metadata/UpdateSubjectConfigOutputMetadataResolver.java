/*
 * Gives output metadata for update-subject-config from a JSON schema file, and it inherits its
 * format.
 */
package com.garletia.connectors.confluentschemaregistry.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

public class UpdateSubjectConfigOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    // The delete-subject-version output schema is reused here, so changes there affect this output
    // as well.
    return "/schemas/delete-subject-version-output-schema.json";
  }

  public String getCategoryName() {
    return "update-subject-config-type-resolver";
  }

}
