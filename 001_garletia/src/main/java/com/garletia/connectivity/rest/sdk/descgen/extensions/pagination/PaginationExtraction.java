/*
 * Describes what to extract from a paging response: the expression that selects the page items.
 * Pagination uses it when it builds the paging-response expression of a descriptor.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.pagination;

import com.garletia.amf.loader.AMFMapping;
import com.garletia.amf.loader.AMFProperty;
import com.garletia.connectivity.rest.sdk.descgen.extensions.common.Expression;
import com.garletia.connectivity.rest.sdk.descgen.extensions.common.Extraction;

import org.jetbrains.annotations.NotNull;

@AMFMapping("http://a.ml/vocabularies/rest-sdk-open-api-extensions#PaginationExtraction")
public class PaginationExtraction extends Extraction {

  private final Expression items;


  public PaginationExtraction(@AMFProperty("http://a.ml/vocabularies/rest-sdk-open-api-extensions#paginationItems") Expression items) {
    this.items = items;
  }

  /**
   * Marked NotNull, but Pagination still guards against a missing extraction object, which then
   * yields null text.
   */
  @NotNull
  public Expression getItems() {
    return items;
  }

}
