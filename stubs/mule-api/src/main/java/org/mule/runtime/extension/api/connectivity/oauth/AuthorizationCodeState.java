/* Stand-in for the extension host API type AuthorizationCodeState: only the members this project calls, written from its callers. */
package org.mule.runtime.extension.api.connectivity.oauth;

/**
 * The state of an authorization-code grant: the access token and whose it is.
 */
public interface AuthorizationCodeState extends OAuthState {

  String getResourceOwnerId();
}
