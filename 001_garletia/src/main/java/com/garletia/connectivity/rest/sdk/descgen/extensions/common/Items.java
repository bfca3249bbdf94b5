package com.garletia.connectivity.rest.sdk.descgen.extensions.common;

import com.garletia.amf.loader.AMFMapping;
import com.garletia.amf.loader.AMFProperty;
import com.garletia.amf.loader.Location;

/**
 * Mapped from this vocabulary term; the annotated constructor parameter receives its itemArray
 * property.
 */
@AMFMapping("http://a.ml/vocabularies/rest-sdk-open-api-extensions#Items")
public class Items {
  private final String array;
  private final Location location;

  /**
   * Creates a new instance of this class
   * @param array the array name, can be null
   * @param location the path location, can be null
   */
  public Items(
      @AMFProperty("http://a.ml/vocabularies/rest-sdk-open-api-extensions#itemArray") String array,
      Location location) {
    this.array = array;
    this.location = location;
  }

  public String getArray() {
    return array;
  }

  public Location getLocation() {
    return location;
  }

  /**
   * Returns only the array name, which may be null.
   */
  @Override
  public String toString() {
    return this.array;
  }
}
