/*
 * Points the JSON output resolver at /schemas/acl-rule.json; its category string differs from the
 * paged ACL resolver's only by the rule-id part.
 */
package com.garletia.connectors.googlecalendar.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

public class GetCalendarsAclByCalendarIdRuleIdOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/acl-rule.json";
  }

  public String getCategoryName() {
    return "get-calendars-acl-by-calendar-id-rule-id-type-resolver";
  }
}
