/* Stand-in for the extension host API type OAuthState: only the members this project calls, written from its callers. */
package org.mule.runtime.extension.api.connectivity.oauth;

public interface OAuthState {

  String getAccessToken();
}
