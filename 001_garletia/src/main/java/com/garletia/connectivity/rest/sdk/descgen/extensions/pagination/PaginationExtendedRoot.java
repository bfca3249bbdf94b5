/*
 * Read-only view of the API root that exposes the pagination metadata, a property marked as not
 * required.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.pagination;

import com.garletia.amf.loader.AMFProperty;

public interface PaginationExtendedRoot {

  @AMFProperty(value = "http://a.ml/vocabularies/rest-sdk-open-api-extensions#paginationsMetadata", required = false)
  PaginationsMetadata getPaginationStrategies();

}
