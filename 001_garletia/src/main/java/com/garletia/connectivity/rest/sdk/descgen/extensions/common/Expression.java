/*
 * Immutable wrapper for an expression string mapped from the extension vocabulary, kept together
 * with its source Location.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.common;

import com.garletia.amf.loader.AMFMapping;
import com.garletia.amf.loader.AMFProperty;
import com.garletia.amf.loader.Location;

@AMFMapping("http://a.ml/vocabularies/rest-sdk-open-api-extensions#Expression")
public class Expression {

  private final String expression;
  private final Location location;

  public Expression(@AMFProperty("http://a.ml/vocabularies/rest-sdk-open-api-extensions#expression") String expression,
                    Location location) {
    this.expression = expression;
    this.location = location;
  }

  public String getExpression() {
    return expression;
  }

  public Location getLocation() {
    return location;
  }

  /**
   * Returns the bare expression text, so logging or string concatenation shows the expression
   * rather than an object identity.
   */
  @Override
  public String toString() {
    return expression;
  }

}
