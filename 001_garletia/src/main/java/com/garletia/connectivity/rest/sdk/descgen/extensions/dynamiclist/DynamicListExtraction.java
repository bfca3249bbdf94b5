/*
 * Describes how a dynamic list's response becomes list entries: an expression selecting the
 * collection of items, plus a per-item mapping for value and label.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.dynamiclist;

import com.garletia.amf.loader.AMFMapping;
import com.garletia.amf.loader.AMFProperty;
import com.garletia.connectivity.rest.sdk.descgen.extensions.common.Expression;
import com.garletia.connectivity.rest.sdk.descgen.extensions.common.Extraction;

import org.jetbrains.annotations.NotNull;

@AMFMapping("http://a.ml/vocabularies/rest-sdk-open-api-extensions#DynamicListExtraction")
public class DynamicListExtraction extends Extraction {

  private final Expression items;
  private final DynamicListItem item;

  /**
   * Built by the AMF loader from the mapped node; neither property annotation sets required to
   * false, unlike the optional label in DynamicListItem.
   */
  public DynamicListExtraction(
      @AMFProperty("http://a.ml/vocabularies/rest-sdk-open-api-extensions#items") Expression items,
      @AMFProperty("http://a.ml/vocabularies/rest-sdk-open-api-extensions#dynamicListItem") DynamicListItem item) {
    this.items = items;
    this.item = item;
  }

  @NotNull
  public Expression getItems() {
    return items;
  }

  @NotNull
  public DynamicListItem getItem() {
    return item;
  }
}
