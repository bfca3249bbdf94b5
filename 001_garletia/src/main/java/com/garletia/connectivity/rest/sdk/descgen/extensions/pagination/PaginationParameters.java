/*
 * Groups a name with the extraction rules for a paginated operation, both supplied by the loader
 * through the constructor. PaginatedOperation holds this object, and Pagination reaches the items
 * expression through it.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.pagination;

import com.garletia.amf.loader.AMFMapping;
import com.garletia.amf.loader.AMFProperty;

@AMFMapping("http://a.ml/vocabularies/rest-sdk-open-api-extensions#PaginationParameters")
public class PaginationParameters {

  private final String name;
  /**
   * Can be null. Pagination wraps it in an Optional, so a missing extraction gives a
   * paging-response expression with null text.
   */
  private final PaginationExtraction extraction;

  public PaginationParameters(@AMFProperty("http://a.ml/vocabularies.rest.sdk/core#name") String name,
                              @AMFProperty("http://a.ml/vocabularies/rest-sdk-open-api-extensions#paginationExtraction")
                                PaginationExtraction extraction) {
    this.name = name;
    this.extraction = extraction;
  }

  public String getName() {
    return name;
  }

  public PaginationExtraction getExtraction() {
    return extraction;
  }
}
