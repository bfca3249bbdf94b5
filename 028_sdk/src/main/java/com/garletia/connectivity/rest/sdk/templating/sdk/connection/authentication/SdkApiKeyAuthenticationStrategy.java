/*
 * Strategy that getStrategy picks for pass-through schemes: the provider extends the API-key
 * commons base class and its parameter fields are marked as API keys.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.connection.authentication;

import com.garletia.connectivity.rest.commons.api.connection.ApiKeyAuthenticationConnectionProvider;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.ConnectorSecurityScheme;
import com.garletia.connectivity.rest.sdk.templating.sdk.parameter.SdkParameter;
import com.squareup.javapoet.FieldSpec;

import org.mule.sdk.api.annotation.semantics.security.ApiKey;

public class SdkApiKeyAuthenticationStrategy extends SdkBaseAuthenticationStrategy {


  protected SdkApiKeyAuthenticationStrategy(ConnectorSecurityScheme securityScheme) {
    super(securityScheme);
  }

  @Override
  public Class<?> getCommonsBaseClass() {
    return ApiKeyAuthenticationConnectionProvider.class;
  }

  @Override
  public FieldSpec.Builder getParameterField(SdkParameter parameter) {
    // Keeps the parameter's own field definition and only adds @ApiKey on top of it.
    return parameter.generateParameterField().addAnnotation(ApiKey.class);
  }
}
