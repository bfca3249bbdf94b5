package com.garletia.connectivity.flow.api.validator.rules;

import org.mule.weave.v2.api.tooling.ts.BooleanType;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.DateTimeType;
import org.mule.weave.v2.api.tooling.ts.LocalDateType;
import org.mule.weave.v2.api.tooling.ts.NumberType;
import org.mule.weave.v2.api.tooling.ts.StringType;
import org.mule.weave.v2.api.tooling.ts.TimeType;

/**
 * Static helpers only; the private constructor prevents instantiation.
 */
public class ValidatorUtils {

  private ValidatorUtils() {

  }

  /**
   * Checks for a simple value type
   * 
   * @param value The type under test
   * @return {@code true} if it is a simple value
   */
  public static boolean isSupportedSimpleType(final DWType value) {
    // Null is not a simple type here, so callers must decide where it is allowed.
    return value instanceof BooleanType ||
        value instanceof LocalDateType ||
        value instanceof DateTimeType ||
        value instanceof StringType ||
        value instanceof TimeType ||
        value instanceof NumberType;
  }
}
