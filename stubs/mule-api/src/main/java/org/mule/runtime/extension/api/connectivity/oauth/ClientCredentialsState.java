/* Stand-in for the extension host API type ClientCredentialsState: only the members this project calls, written from its callers. */
package org.mule.runtime.extension.api.connectivity.oauth;

/**
 * The state of a client-credentials grant: the access token.
 */
public interface ClientCredentialsState extends OAuthState {
}
