package com.garletia.connectivity.linkweave.api.model.connection;

import com.garletia.connectivity.linkweave.api.model.connection.oauth.OAuth2AuthenticationType;

/**
 * Visits the kinds of {@link AuthenticationType}.
 */
public interface AuthenticationTypeVisitor {

  void visitHttpAuthenticationType(HttpAuthenticationType httpAuthenticationType);

  void visitApiKeyHttpAuthenticationType(ApiKeyHttpAuthenticationType apiKeyHttpAuthenticationType);

  void visitOAuth2HttpAuthenticationType(OAuth2AuthenticationType oAuth2AuthenticationType);
}
