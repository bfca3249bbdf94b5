/*
 * Extends the paging JSON resolver rather than the plain output one, and names
 * /schemas/acl-rule.json, the file the single-rule resolvers use too.
 */
package com.garletia.connectors.googlecalendar.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.PagingJsonMetadataResolver;

public class GetCalendarsAclByCalendarIdPagingMetadataResolver extends PagingJsonMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/acl-rule.json";
  }

  public String getCategoryName() {
    return "get-calendars-acl-by-calendar-id-type-resolver";
  }
}
