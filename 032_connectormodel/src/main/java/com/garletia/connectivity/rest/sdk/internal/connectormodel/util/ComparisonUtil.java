package com.garletia.connectivity.rest.sdk.internal.connectormodel.util;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;

public class ComparisonUtil {
  /**
   * This method returns if to External Names Param Values(Query parameters and URI parameters are case sensitive)
   * @param exName1 External Name Parameter Value
   * @param exName2 External Other Name Parameter Value
   * @param parameterType The type of Parameter.
   * @return Returns Boolean
   */
  public static boolean externalNameParamsComparison(String exName1, String exName2, ParameterType parameterType) {
    // Query and URI parameter names must match exactly, while every other parameter type ignores
    // case. A null parameterType or exName1 throws NullPointerException.
    if (parameterType.equals(ParameterType.QUERY) || parameterType.equals(ParameterType.URI)) {
      return (exName1.equals(exName2));
    }
    return (exName1.equalsIgnoreCase(exName2));
  }
}
