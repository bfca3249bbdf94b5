/*
 * Changes only the base class and the annotation of the authorization code strategy. It keeps that
 * strategy's refresh condition method, OAuth parameter fields and its refusal to override
 * createConnection.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.connection.authentication;

import com.garletia.connectivity.rest.commons.api.connection.oauth.BaseClientCredentialsConnectionProvider;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.ConnectorSecurityScheme;
import com.squareup.javapoet.AnnotationSpec;
import com.squareup.javapoet.TypeSpec;

import org.mule.runtime.extension.api.annotation.connectivity.oauth.ClientCredentials;

/**
 * Strategy for OAuth 2 schemes with the client credentials grant: as the authorization code one,
 * with BaseClientCredentialsConnectionProvider and the token URL in its annotation.
 */
public class SdkClientCredentialsAuthenticationStrategy extends SdkAuthorizationCodeAuthenticationStrategy {

  /**
   * Must match the name of the ClientCredentials annotation attribute, since it is written as
   * given.
   */
  public static final String TOKEN_URL = "tokenUrl";

  protected SdkClientCredentialsAuthenticationStrategy(ConnectorSecurityScheme securityScheme) {
    super(securityScheme);
  }

  @Override
  public Class<?> getCommonsBaseClass() {
    return BaseClientCredentialsConnectionProvider.class;
  }

  @Override
  public void addClassAnnotations(TypeSpec.Builder connectionProviderClassBuilder) {
    // The grant has no user authorization step, so no authorization URL is written. The scheme's
    // access token URI fills tokenUrl, and the scopes go in as one string literal under the
    // inherited DEFAULT_SCOPES name.
    connectionProviderClassBuilder.addAnnotation(AnnotationSpec.builder(ClientCredentials.class)
        .addMember(TOKEN_URL, "$S", getOAuth2Scheme().getAccessTokenUri())
        .addMember(DEFAULT_SCOPES, "$S", getOAuth2Scheme().getScopes())
        .build());
  }
}
