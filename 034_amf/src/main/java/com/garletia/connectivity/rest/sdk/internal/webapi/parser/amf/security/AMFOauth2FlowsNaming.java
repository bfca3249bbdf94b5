package com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf.security;

import amf.apicontract.client.platform.model.domain.security.OAuth2Flow;
import amf.apicontract.client.platform.model.domain.security.OAuth2Settings;

/**
 * Tells the OAuth 2 grant of a flow. The flow given wins; with none, the settings must hold
 * exactly one flow.
 */
public class AMFOauth2FlowsNaming {

  private AMFOauth2FlowsNaming() {}

  public static boolean isAuthorizationCode(OAuth2Settings settings, OAuth2Flow flow) {
    return isFlow(settings, flow, "authorizationCode");
  }

  public static boolean isClientCredentials(OAuth2Settings settings, OAuth2Flow flow) {
    return isFlow(settings, flow, "clientCredentials");
  }

  private static boolean isFlow(OAuth2Settings settings, OAuth2Flow flow, String name) {
    OAuth2Flow selected = flow != null ? flow
        : settings != null && settings.flows().size() == 1 ? settings.flows().get(0) : null;
    return selected != null && name.equalsIgnoreCase(selected.flow().value());
  }
}
