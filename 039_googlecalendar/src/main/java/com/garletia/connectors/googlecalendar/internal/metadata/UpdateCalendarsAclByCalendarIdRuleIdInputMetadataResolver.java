/*
 * Same input schema as the patch ACL input resolver, /schemas/acl-rule-request.json, but under
 * update-calendars-acl-by-calendar-id-rule-id-type-resolver.
 */
package com.garletia.connectors.googlecalendar.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.input.JsonInputMetadataResolver;

public class UpdateCalendarsAclByCalendarIdRuleIdInputMetadataResolver extends JsonInputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/acl-rule-request.json";
  }

  public String getCategoryName() {
    return "update-calendars-acl-by-calendar-id-rule-id-type-resolver";
  }
}
