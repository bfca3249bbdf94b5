/*
 * A PASS_THROUGH scheme that adds the given query parameters and headers to the lists it inherits
 * from ConnectorSecurityScheme.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.security;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.Parameter;

import java.util.List;

public class PassThroughScheme extends ConnectorSecurityScheme {

  public PassThroughScheme(String displayName, String alias, List<Parameter> queryParameters, List<Parameter> headers,
                           TestConnectionConfig testConnectionConfig, boolean refined) {
    super(SecuritySchemeType.PASS_THROUGH, displayName, alias, testConnectionConfig, refined);
    // Both lists must be non-null, because Collection.addAll throws NullPointerException for a
    // null argument.
    this.queryParameters.addAll(queryParameters);
    this.headers.addAll(headers);
  }
}
