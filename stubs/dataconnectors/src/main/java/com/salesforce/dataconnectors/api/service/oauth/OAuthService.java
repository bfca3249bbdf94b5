/*
 * Stand-in for the data cloud connector host API:  the host's OAuth service, which refreshes the tokens of a connection
 * it manages. Written from the project's callers (005).
 */
package com.salesforce.dataconnectors.api.service.oauth;

public interface OAuthService {

    OAuthResponse initiateRefreshAndGetAccessToken();
}
