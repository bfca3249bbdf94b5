/*
 * Inline form of a dynamic list: it pairs the request to run with the extraction that turns its
 * response into items, and passes the source location to the base class. It is the only
 * DynamicList subtype the vendor extension accepts; any other raises UnsupportedOperationException
 * there.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.dynamiclist;

import com.garletia.amf.loader.AMFMapping;
import com.garletia.amf.loader.AMFProperty;
import com.garletia.amf.loader.Location;

import org.jetbrains.annotations.NotNull;

@AMFMapping("http://a.ml/vocabularies/rest-sdk-open-api-extensions#DynamicListInline")
public class DynamicListInline extends DynamicList {
  private final Request request;
  private final DynamicListExtraction extraction;

  public DynamicListInline(
      @AMFProperty("http://a.ml/vocabularies/rest-sdk-open-api-extensions#request") Request request,
      @AMFProperty("http://a.ml/vocabularies/rest-sdk-open-api-extensions#extraction") DynamicListExtraction extraction,
      Location location) {
    super(location);
    this.request = request;
    this.extraction = extraction;
  }

  public Request getRequest() {
    return request;
  }

  @NotNull
  public DynamicListExtraction getExtraction() {
    return extraction;
  }
}
