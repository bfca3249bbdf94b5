/*
 * Holds a fixed list of media type strings, each a type/subtype pair such as application/json, for
 * other code to check against.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.util;

import java.util.ArrayList;
import java.util.List;

public final class ValidationConstants {

  /**
   * Filled by an anonymous ArrayList subclass's initializer block when the class loads.
   */
  public static final List<String> ALLOWED_MEDIA_TYPES_FOR_EXAMPLE = new ArrayList<String>() {
    {
      add("application/json");
      add("application/xml");
      add("application/x-www-form-urlencoded");
      add("multipart/form-data");
      add("text/csv");
      add("text/html");
      add("text/plain");
    }
  };
}
