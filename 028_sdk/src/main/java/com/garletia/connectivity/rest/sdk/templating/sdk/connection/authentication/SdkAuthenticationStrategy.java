/*
 * Decides how a generated connection provider handles one security scheme. The static getStrategy
 * maps the scheme type, and for OAuth2 the grant type, to a concrete strategy. Each strategy then
 * names the commons base class the provider extends and may add class annotations, extra members
 * and parameter field annotations.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.connection.authentication;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.ConnectorSecurityScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.OAuth2Scheme;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.parameter.SdkParameter;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.TypeSpec;

public abstract class SdkAuthenticationStrategy {

  protected final ConnectorSecurityScheme securityScheme;

  /**
   * Types without a branch, such as custom or mocked, and OAuth2 schemes whose grant type is
   * neither authorization code nor client credentials, all fall through to the exception.
   */
  public static SdkAuthenticationStrategy getStrategy(ConnectorSecurityScheme securityScheme) throws TemplatingException {
    ConnectorSecurityScheme.SecuritySchemeType securitySchemeType = securityScheme.getSchemeType();
    if (securitySchemeType.equals(ConnectorSecurityScheme.SecuritySchemeType.BASIC)) {
      return new SdkBasicAuthenticationStrategy(securityScheme);

    } else if (securitySchemeType.equals(ConnectorSecurityScheme.SecuritySchemeType.DIGEST_AUTHENTICATION)) {
      return new SdkDigestAuthenticationStrategy(securityScheme);

    } else if (securitySchemeType.equals(ConnectorSecurityScheme.SecuritySchemeType.PASS_THROUGH)) {
      return new SdkApiKeyAuthenticationStrategy(securityScheme);

    } else if (securitySchemeType.equals(ConnectorSecurityScheme.SecuritySchemeType.UNSECURED)) {
      return new SdkUnsecuredAuthenticationStrategy(securityScheme);

    } else if (securitySchemeType.equals(ConnectorSecurityScheme.SecuritySchemeType.OAUTH2)) {
      if (((OAuth2Scheme) securityScheme).getGrantType().equals(OAuth2Scheme.GrantType.AUTHORIZATION_CODE)) {
        return new SdkAuthorizationCodeAuthenticationStrategy(securityScheme);

      } else if (((OAuth2Scheme) securityScheme).getGrantType().equals(OAuth2Scheme.GrantType.CLIENT_CREDENTIALS)) {
        return new SdkClientCredentialsAuthenticationStrategy(securityScheme);
      }
    } else if (securitySchemeType.equals(ConnectorSecurityScheme.SecuritySchemeType.BEARER)) {
      return new SdkBearerAuthenticationStrategy(securityScheme);
    }
    throw new TemplatingException(String.format("No Strategy available for '%s'. This is a bug.", securitySchemeType));
  }

  protected SdkAuthenticationStrategy(ConnectorSecurityScheme securityScheme) {
    this.securityScheme = securityScheme;
  }

  public abstract Class<?> getCommonsBaseClass();

  public abstract void addClassAnnotations(TypeSpec.Builder connectionProviderClassBuilder);

  public abstract void addDefaultClassMembers(TypeSpec.Builder connectionProviderClassBuilder);

  /**
   * Plain field with no extra annotation; subclasses such as the API key strategy add to the
   * returned builder.
   */
  public FieldSpec.Builder getParameterField(SdkParameter parameter) {
    return parameter.generateParameterField();
  }

  /**
   * Returns true unless a subclass overrides it.
   */
  public boolean canOverrideCreateConnectionMethod() {
    return true;
  }
}
