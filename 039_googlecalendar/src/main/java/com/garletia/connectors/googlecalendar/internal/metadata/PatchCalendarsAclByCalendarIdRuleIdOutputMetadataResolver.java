/*
 * Names /schemas/acl-rule.json for the output, under the same category as the patch ACL input
 * resolver, which names acl-rule-request.json.
 */
package com.garletia.connectors.googlecalendar.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

public class PatchCalendarsAclByCalendarIdRuleIdOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/acl-rule.json";
  }

  public String getCategoryName() {
    return "patch-calendars-acl-by-calendar-id-rule-id-type-resolver";
  }
}
