/*
 * Answers, for the authorization code grant, what a connection provider generator asks of an
 * authentication strategy: the commons base class, the class annotation, optional extra members,
 * how parameters become fields, and whether createConnection may be overridden. Every scheme value
 * is read through getOAuth2Scheme, so the wrapped scheme has to be an OAuth2Scheme. The client
 * credentials strategy extends this class and reuses the scope constant, the refresh condition
 * method, the parameter fields and the createConnection rule.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.connection.authentication;

import com.garletia.connectivity.rest.commons.api.connection.oauth.BaseAuthorizationCodeConnectionProvider;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.ConnectorSecurityScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.OAuth2Scheme;
import com.garletia.connectivity.rest.sdk.templating.sdk.parameter.SdkParameter;
import com.squareup.javapoet.AnnotationSpec;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.TypeSpec;

import javax.lang.model.element.Modifier;

import org.apache.commons.lang3.StringUtils;
import org.mule.runtime.extension.api.annotation.connectivity.oauth.AuthorizationCode;

/**
 * Strategy for OAuth 2 schemes with the authorization code grant: the provider extends
 * BaseAuthorizationCodeConnectionProvider and carries the grant's URLs and scopes in its annotation.
 * The OAuth dance owns the connection, so createConnection is never overridden.
 */
public class SdkAuthorizationCodeAuthenticationStrategy extends SdkAuthenticationStrategy {

  /**
   * These are written as annotation member names exactly as given, so each must match an attribute
   * of the annotation it is added to.
   */
  public static final String ACCESS_TOKEN_URL = "accessTokenUrl";
  public static final String AUTHORIZATION_URL = "authorizationUrl";
  public static final String DEFAULT_SCOPES = "defaultScopes";

  protected SdkAuthorizationCodeAuthenticationStrategy(ConnectorSecurityScheme securityScheme) {
    super(securityScheme);
  }

  protected OAuth2Scheme getOAuth2Scheme() {
    // The cast throws ClassCastException for any other scheme type, at the first call that reads
    // the scheme.
    return (OAuth2Scheme) securityScheme;
  }

  @Override
  public Class<?> getCommonsBaseClass() {
    return BaseAuthorizationCodeConnectionProvider.class;
  }

  @Override
  public void addClassAnnotations(TypeSpec.Builder connectionProviderClassBuilder) {
    // Each value is emitted as a string literal. The scopes go in as one string, not as a list.
    connectionProviderClassBuilder.addAnnotation(AnnotationSpec.builder(AuthorizationCode.class)
        .addMember(ACCESS_TOKEN_URL, "$S", getOAuth2Scheme().getAccessTokenUri())
        .addMember(AUTHORIZATION_URL, "$S", getOAuth2Scheme().getAuthorizationUri())
        .addMember(DEFAULT_SCOPES, "$S", getOAuth2Scheme().getScopes())
        .build());
  }

  /**
   * A refresh token condition, when the scheme has one, is returned as text by getRefreshTokenCondition.
   */
  @Override
  public void addDefaultClassMembers(TypeSpec.Builder connectionProviderClassBuilder) {
    // An absent or blank expression adds no method, so the generated class keeps the
    // getRefreshTokenCondition it inherits.
    getOAuth2Scheme().getRefreshTokenConditionExpression().filter(StringUtils::isNotBlank)
        .ifPresent(expression -> connectionProviderClassBuilder.addMethod(MethodSpec.methodBuilder("getRefreshTokenCondition")
            .returns(String.class)
            .addModifiers(Modifier.PUBLIC)
            .addAnnotation(Override.class)
            .addStatement("return $S", expression)
            .build()));
  }

  @Override
  public FieldSpec.Builder getParameterField(SdkParameter parameter) {
    // OAuth parameters are turned into fields by the parameter's own OAuth variant rather than the
    // plain field form.
    return parameter.generateOAuthParameterField();
  }

  @Override
  public boolean canOverrideCreateConnectionMethod() {
    // Returning false keeps the generator from writing a createConnection override for this grant
    // or its subclass.
    return false;
  }
}
