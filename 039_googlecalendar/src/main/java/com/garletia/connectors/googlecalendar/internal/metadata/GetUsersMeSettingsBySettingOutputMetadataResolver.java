/*
 * Gives the JSON output resolver /schemas/setting.json and the category
 * get-users-me-settings-by-setting-type-resolver, both as fixed strings.
 */
package com.garletia.connectors.googlecalendar.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

public class GetUsersMeSettingsBySettingOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/setting.json";
  }

  public String getCategoryName() {
    return "get-users-me-settings-by-setting-type-resolver";
  }
}
