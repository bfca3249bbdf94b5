/*
 * Stand-in for the data cloud connector host API:  the tokens the host's OAuth service hands back. Written from the
 * project's callers (005).
 */
package com.salesforce.dataconnectors.api.service.oauth;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class OAuthResponse {

    public enum OAuthTokenType {
        ACCESS_TOKEN,
        EXPIRES_IN
    }

    private final Map<OAuthTokenType, Object> oauthTokens;
}
