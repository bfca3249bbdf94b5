/*
 * Copies the security schemes declared on an API's operations into the connector model's security
 * scheme builders. loadSecuritySchemes gathers the schemes from every operation and asks the
 * connector builder for one builder per scheme, keyed by its name and the mapped connector scheme
 * type. loadSecurityScheme then fills that builder with the OAuth2 grant type, token and
 * authorization URIs, scopes and custom header and query parameters.
 * getConnectorSecuritySchemeType maps API scheme types onto connector types. Both OAuth2 variants
 * become OAUTH2 and are told apart only by the grant type.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.loader.api;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.ConnectorModelBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.SecuritySchemeBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.ConnectorSecurityScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.OAuth2Scheme;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APISecuritySchemeModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APISecuritySchemeType;

import java.util.List;
import java.util.stream.Collectors;

public class ApiSecuritySchemeLoader {

  static void loadSecuritySchemes(APIModel apiModel, ConnectorModelBuilder connectorModelBuilder) {

    // Schemes are flattened across all operations without removing repeats. A scheme used by three
    // operations is therefore requested and loaded three times against whatever builder the
    // connector returns for that name and type.
    List<APISecuritySchemeModel> securitySchemes = apiModel.getOperationsModel()
        .stream().flatMap(x -> x.getSecuritySchemesModel().stream()).collect(Collectors.toList());

    for (APISecuritySchemeModel apiSecuritySchemeModel : securitySchemes) {
      SecuritySchemeBuilder securitySchemeBuilder =
          connectorModelBuilder.getOrCreateSecuritySchemeBuilder(apiSecuritySchemeModel.getName(),
              getConnectorSecuritySchemeType(apiSecuritySchemeModel.getSecuritySchemeType()));

      loadSecurityScheme(apiSecuritySchemeModel, securitySchemeBuilder);
    }
  }

  private static void loadSecurityScheme(APISecuritySchemeModel apiSecuritySchemeModel,
                                         SecuritySchemeBuilder securitySchemeBuilder) {

    // Only the two OAuth2 variants get a grant type; every other scheme type leaves it untouched.
    if (apiSecuritySchemeModel.getSecuritySchemeType().equals(APISecuritySchemeType.OAUTH2_AUTHORIZATION_CODE)) {
      securitySchemeBuilder.grantType(OAuth2Scheme.GrantType.AUTHORIZATION_CODE);
    } else if (apiSecuritySchemeModel.getSecuritySchemeType().equals(APISecuritySchemeType.OAUTH2_CLIENT_CREDENTIALS)) {
      securitySchemeBuilder.grantType(OAuth2Scheme.GrantType.CLIENT_CREDENTIALS);
    }

    // These values are copied for every scheme type, not just OAuth2, so non-OAuth2 schemes pass
    // along whatever the API model holds.
    securitySchemeBuilder.accessTokenUri(apiSecuritySchemeModel.getAccessTokenUri());
    securitySchemeBuilder.authorizationUri(apiSecuritySchemeModel.getAuthorizationUri());
    securitySchemeBuilder.scopes(apiSecuritySchemeModel.getScopes());

    // Custom headers become HEADER parameters and custom query parameters become QUERY parameters
    // on the same scheme builder.
    ApiParameterLoader.loadSecuritySchemeParameters(apiSecuritySchemeModel.getCustomHeaders(),
                                                    ParameterType.HEADER,
                                                    securitySchemeBuilder);
    ApiParameterLoader.loadSecuritySchemeParameters(apiSecuritySchemeModel.getCustomQueryParams(),
                                                    ParameterType.QUERY,
                                                    securitySchemeBuilder);
  }

  private static ConnectorSecurityScheme.SecuritySchemeType getConnectorSecuritySchemeType(APISecuritySchemeType apiSecuritySchemeType) {
    // NOT_SUPPORTED maps to UNSECURED rather than failing. Any enum value without a case throws
    // IllegalArgumentException, and a null type fails in the switch with a NullPointerException.
    switch (apiSecuritySchemeType) {
      case BASIC_AUTH:
        return ConnectorSecurityScheme.SecuritySchemeType.BASIC;
      case CUSTOM:
        return ConnectorSecurityScheme.SecuritySchemeType.CUSTOM_AUTHENTICATION;
      case DIGEST:
        return ConnectorSecurityScheme.SecuritySchemeType.DIGEST_AUTHENTICATION;
      case PASS_THROUGH:
        return ConnectorSecurityScheme.SecuritySchemeType.PASS_THROUGH;
      case OAUTH2_AUTHORIZATION_CODE:
      case OAUTH2_CLIENT_CREDENTIALS:
        return ConnectorSecurityScheme.SecuritySchemeType.OAUTH2;
      case BEARER_AUTH:
        return ConnectorSecurityScheme.SecuritySchemeType.BEARER;
      case NOT_SUPPORTED:
        return ConnectorSecurityScheme.SecuritySchemeType.UNSECURED;
      default:
        throw new IllegalArgumentException("API Security scheme '" + apiSecuritySchemeType
            + "' is not supported. This is a bug.");
    }
  }
}
