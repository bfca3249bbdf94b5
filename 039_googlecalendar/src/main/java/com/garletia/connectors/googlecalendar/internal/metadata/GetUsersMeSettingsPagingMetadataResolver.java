/*
 * Paging resolver over /schemas/setting.json, the same file as the single-setting output resolver,
 * filed under get-users-me-settings-type-resolver.
 */
package com.garletia.connectors.googlecalendar.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.PagingJsonMetadataResolver;

public class GetUsersMeSettingsPagingMetadataResolver extends PagingJsonMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/setting.json";
  }

  public String getCategoryName() {
    return "get-users-me-settings-type-resolver";
  }
}
