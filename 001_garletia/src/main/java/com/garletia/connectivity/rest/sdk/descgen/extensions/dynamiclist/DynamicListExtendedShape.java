/*
 * View of a schema shape through which the extension loader exposes the optional list of dynamic
 * list definitions attached to that schema.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.dynamiclist;

import com.garletia.amf.loader.AMFProperty;

import java.util.List;

public interface DynamicListExtendedShape {
  @AMFProperty(value = "http://a.ml/vocabularies/rest-sdk-open-api-extensions#dynamicListMetadataMapping", required = false)
  List<DynamicList> getDynamicLists();
}
