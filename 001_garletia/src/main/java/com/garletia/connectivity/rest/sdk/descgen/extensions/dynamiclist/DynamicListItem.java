/*
 * Maps one extracted entry to a list option through a required value expression and an optional
 * label expression, which may be null because its property is not required. The vendor extension
 * uses the value as the item value and sets a display name only when a label is present.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.dynamiclist;

import com.garletia.amf.loader.AMFMapping;
import com.garletia.amf.loader.AMFProperty;
import com.garletia.connectivity.rest.sdk.descgen.extensions.common.Expression;
import com.garletia.connectivity.rest.sdk.descgen.extensions.common.Item;

import org.jetbrains.annotations.Nullable;

@AMFMapping("http://a.ml/vocabularies/rest-sdk-open-api-extensions#DynamicListItem")
public class DynamicListItem extends Item {

  private final Expression value;
  private final Expression label;

  public DynamicListItem(
      @AMFProperty("http://a.ml/vocabularies/rest-sdk-open-api-extensions#value") Expression value,
      @AMFProperty(value = "http://a.ml/vocabularies/rest-sdk-open-api-extensions#label",
          required = false) Expression label) {
    this.value = value;
    this.label = label;
  }

  public Expression getValue() {
    return value;
  }

  @Nullable
  public Expression getLabel() {
    return label;
  }
}
