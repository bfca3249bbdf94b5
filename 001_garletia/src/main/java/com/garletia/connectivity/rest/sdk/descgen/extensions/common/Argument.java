/*
 * Immutable holder for an argument from the extension vocabulary: a name, an expression string
 * giving its value, and its source Location. Both strings are bound to vocabulary properties
 * through constructor parameter annotations, while the location parameter carries no annotation.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.common;

import com.garletia.amf.loader.AMFMapping;
import com.garletia.amf.loader.AMFProperty;
import com.garletia.amf.loader.Location;

@AMFMapping("http://a.ml/vocabularies/rest-sdk-open-api-extensions#Argument")
public class Argument {

  private final String name;
  private final String expression;
  private final Location location;

  public Argument(@AMFProperty("http://a.ml/vocabularies.rest.sdk/core#name") String name,
                  @AMFProperty("http://a.ml/vocabularies/rest-sdk-open-api-extensions#argumentValue") String expression,
                  Location location) {
    this.name = name;
    this.expression = expression;
    this.location = location;
  }

  public String getName() {
    return name;
  }

  public String getExpression() {
    return expression;
  }

  public Location getLocation() {
    return location;
  }
}
