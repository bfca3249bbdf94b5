/*
 * Builds on the paging JSON resolver with calendar-list-entry.json as its schema and a category
 * without the by-calendar-id part.
 */
package com.garletia.connectors.googlecalendar.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.PagingJsonMetadataResolver;

public class GetUsersMeCalendarListPagingMetadataResolver extends PagingJsonMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/calendar-list-entry.json";
  }

  public String getCategoryName() {
    return "get-users-me-calendar-list-type-resolver";
  }
}
