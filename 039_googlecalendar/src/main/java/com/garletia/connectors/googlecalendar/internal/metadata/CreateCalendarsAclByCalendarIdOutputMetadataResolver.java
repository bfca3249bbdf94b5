/*
 * Points output metadata at the ACL rule JSON schema, sharing its category name with the matching
 * input resolver so both describe one operation.
 */
package com.garletia.connectors.googlecalendar.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

public class CreateCalendarsAclByCalendarIdOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/acl-rule.json";
  }

  public String getCategoryName() {
    return "create-calendars-acl-by-calendar-id-type-resolver";
  }

}
