/*
 * Supplies the JSON schema that describes the request body for creating an ACL rule on a calendar,
 * under the same category name as its output counterpart.
 */
package com.garletia.connectors.googlecalendar.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.input.JsonInputMetadataResolver;

public class CreateCalendarsAclByCalendarIdInputMetadataResolver extends JsonInputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/acl-rule-request.json";
  }

  public String getCategoryName() {
    return "create-calendars-acl-by-calendar-id-type-resolver";
  }

}
