/*
 * Maps the places a request parameter can live onto the web API model's parameter types in both
 * directions, and serves as the grouping key for dynamic list request arguments.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.dynamiclist;

import com.garletia.connectivity.rest.sdk.internal.webapi.model.type.APIParameterType;

import java.util.NoSuchElementException;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

/**
 * Enum to define the different possible locations of a request parameter.
 */
public enum ParameterLocation {

  HEADER(APIParameterType.HEADER),
  QUERY(APIParameterType.QUERY),
  PATH(APIParameterType.URI),
  /**
   * BODY holds no API parameter type, so getApiParameterType throws for it, and from returns it
   * only when given null.
   */
  BODY(null);

  private final APIParameterType apiParameterType;

  ParameterLocation(APIParameterType apiParameterType) {
    this.apiParameterType = apiParameterType;
  }

  @Contract(pure = true)
  @NotNull
  public static ParameterLocation from(@NotNull APIParameterType apiParameterType) {
    // Linear scan in declaration order comparing by identity; an unmatched type ends in
    // NoSuchElementException.
    for (ParameterLocation value : ParameterLocation.values()) {
      if (apiParameterType == value.apiParameterType) {
        return value;
      }
    }

    throw new NoSuchElementException("Unknown type: " + apiParameterType);
  }

  @Contract(pure = true)
  @NotNull
  public APIParameterType getApiParameterType() {
    if (apiParameterType == null) {
      throw new UnsupportedOperationException("APIParameterType " + this + " is not supported");
    }
    return apiParameterType;
  }

}
