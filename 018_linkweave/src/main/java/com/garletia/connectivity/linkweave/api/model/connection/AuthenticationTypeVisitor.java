package com.garletia.connectivity.linkweave.api.model.connection;

import com.garletia.connectivity.linkweave.api.model.connection.oauth.OAuth2AuthenticationType;

/**
 * Visits the kinds of {@link AuthenticationType}. Every kind is an HTTP authentication type, so
 * the specific visits fall back to {@link #visitHttpAuthenticationType}, and a visitor that
 * treats them alike can be a lambda.
 */
@FunctionalInterface
public interface AuthenticationTypeVisitor {

  void visitHttpAuthenticationType(HttpAuthenticationType httpAuthenticationType);

  default void visitApiKeyHttpAuthenticationType(ApiKeyHttpAuthenticationType apiKeyHttpAuthenticationType) {
    visitHttpAuthenticationType(apiKeyHttpAuthenticationType);
  }

  default void visitOAuth2HttpAuthenticationType(OAuth2AuthenticationType oAuth2AuthenticationType) {
    visitHttpAuthenticationType(oAuth2AuthenticationType);
  }
}
