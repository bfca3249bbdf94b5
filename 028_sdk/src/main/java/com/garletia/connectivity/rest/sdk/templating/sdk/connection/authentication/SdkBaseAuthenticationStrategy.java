/*
 * Default strategy: the provider extends BaseConnectionProvider and gets no extra annotations or
 * members, so subclasses override only what differs.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.connection.authentication;

import com.garletia.connectivity.rest.commons.api.connection.BaseConnectionProvider;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.ConnectorSecurityScheme;
import com.squareup.javapoet.TypeSpec;

public class SdkBaseAuthenticationStrategy extends SdkAuthenticationStrategy {

  protected SdkBaseAuthenticationStrategy(ConnectorSecurityScheme securityScheme) {
    super(securityScheme);
  }

  @Override
  public Class<?> getCommonsBaseClass() {
    return BaseConnectionProvider.class;
  }

  @Override
  public void addClassAnnotations(TypeSpec.Builder connectionProviderClassBuilder) {}

  @Override
  public void addDefaultClassMembers(TypeSpec.Builder connectionProviderClassBuilder) {}

}
