/*
 * Builds the SDK's security-scheme model from one or several AMF security schemes, with an
 * optional OAuth2 flow. Each constructor stores the flow, creates empty header and query lists,
 * then runs loadModel once per scheme. On each load the type, token URI, authorization URI and
 * scopes are overwritten and the name is extended, while headers and query parameters build up
 * across schemes. The type is chosen by testing the scheme's type string with
 * AMFSecuritySchemesNaming, also using the HTTP settings scheme and, for OAuth2, the flow. An API
 * key setting adds one parameter to either the header list or the query list, based on its
 * location.
 */
package com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf;

import amf.apicontract.client.platform.model.domain.Parameter;
import amf.apicontract.client.platform.model.domain.security.ApiKeySettings;
import amf.apicontract.client.platform.model.domain.security.HttpSettings;
import amf.apicontract.client.platform.model.domain.security.OAuth2Flow;
import amf.apicontract.client.platform.model.domain.security.OAuth2Settings;
import amf.apicontract.client.platform.model.domain.security.SecurityScheme;

import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIParameterModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APISecuritySchemeModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APISecuritySchemeType;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.type.APIParameterType;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.type.APIPrimitiveType;
import com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf.security.AMFOauth2FlowsNaming;
import com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf.security.AMFSecuritySchemesNaming;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * AMF representation of a security scheme model
 */
public class AMFSecuritySchemeModel extends APISecuritySchemeModel {

    /**
     * When this is null, the token and authorization URIs are null and scopes are empty; it is
     * also handed to AMFOauth2FlowsNaming to tell OAuth2 flows apart.
     */
    private final OAuth2Flow oAuth2Flow;

    /**
     * @param securityScheme The AMF SecurityScheme
     */
    public AMFSecuritySchemeModel(SecurityScheme securityScheme) {
        this(securityScheme, null);
    }


    /**
     * @param securitySchemas The AMF SecurityScheme
     */
    public AMFSecuritySchemeModel(List<SecurityScheme> securitySchemas) {
        oAuth2Flow = null;
        // Must run before loadModel, which appends to these lists with addAll.
        initModel();
        // With several schemes, the last one decides the type, URIs and scopes, while the headers
        // and query parameters of all of them are kept.
        for (SecurityScheme securityScheme : securitySchemas) {
            loadModel(securityScheme);
        }
    }

    public AMFSecuritySchemeModel(SecurityScheme securityScheme, OAuth2Flow oAuth2Flow) {
        this.oAuth2Flow = oAuth2Flow;
        initModel();
        loadModel(securityScheme);
    }

    private void initModel() {
        this.customHeaders = new ArrayList<>();
        this.customQueryParams = new ArrayList<>();
    }

    private void loadModel(SecurityScheme securityScheme) {
        this.name = buildName(securityScheme);
        this.securitySchemeType = buildSecuritySchemeClass(securityScheme);
        this.customHeaders.addAll(buildCustomHeadersModel(securityScheme));
        this.customQueryParams.addAll(buildCustomQueryParamsModel(securityScheme));
        this.accessTokenUri = buildAccessTokenUri();
        this.authorizationUri = buildAuthorizationUri();
        this.scopes = buildScopes();
    }

    // Joins the names with '-' when several schemes are loaded into one model
    private String buildName(SecurityScheme securityScheme) {
        String partialName = securityScheme.name().value();
        // A null or empty current name means no earlier part, so the scheme name is used alone;
        // schemes "basic" then "key" give "basic-key".
        if (StringUtils.isEmpty(name)) {
            return partialName;
        } else {
            return name.concat("-" + partialName);
        }
    }

    private String buildAccessTokenUri() {
        if (oAuth2Flow != null) {
            return oAuth2Flow.accessTokenUri().value();
        }
        return null;
    }

    private String buildAuthorizationUri() {
        if (oAuth2Flow != null) {
            return oAuth2Flow.authorizationUri().value();
        }
        return null;
    }

    private List<String> buildScopes() {
        if (oAuth2Flow != null) {
            // Keeps each scope's name in the flow's order.
            return oAuth2Flow.scopes()
                             .stream()
                             .map(x -> x.name()
                                        .value())
                             .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    private APISecuritySchemeType buildSecuritySchemeClass(SecurityScheme securityScheme) {
        String schemeType = securityScheme.type()
                                          .value();
        // Tests run in this order and the first match wins; an http scheme is tested for basic
        // before bearer.
        if (AMFSecuritySchemesNaming.isBasicAuth(schemeType, getHttpSettingsScheme(securityScheme))) {
            return APISecuritySchemeType.BASIC_AUTH;
        } else if (AMFSecuritySchemesNaming.isPassThrough(schemeType)) {
            return APISecuritySchemeType.PASS_THROUGH;
        } else if (AMFSecuritySchemesNaming.isApiKey(schemeType)) {
            // API key schemes map to the same type as pass-through ones.
            return APISecuritySchemeType.PASS_THROUGH;
        } else if (AMFSecuritySchemesNaming.isOauth2(schemeType)) {
            // OAuth2 settings are read here so the flow helpers can see which flows the scheme
            // defines.
            OAuth2Settings oAuth2Settings = (OAuth2Settings) securityScheme.settings();
            // If neither flow test matches, control leaves this branch without returning and the
            // method ends with NOT_SUPPORTED.
            if (AMFOauth2FlowsNaming.isAuthorizationCode(oAuth2Settings, oAuth2Flow)) {
                return APISecuritySchemeType.OAUTH2_AUTHORIZATION_CODE;
            } else if (AMFOauth2FlowsNaming.isClientCredentials(oAuth2Settings, oAuth2Flow)) {
                return APISecuritySchemeType.OAUTH2_CLIENT_CREDENTIALS;
            }
        } else if (AMFSecuritySchemesNaming.isDigest(schemeType)) {
            return APISecuritySchemeType.DIGEST;
        } else if (AMFSecuritySchemesNaming.isBearer(schemeType, getHttpSettingsScheme(securityScheme))) {
            return APISecuritySchemeType.BEARER_AUTH;
        } else if (AMFSecuritySchemesNaming.isCustom(schemeType)) {
            return APISecuritySchemeType.CUSTOM;
        }
        return APISecuritySchemeType.NOT_SUPPORTED;
    }

    /**
     * Null unless the settings are HttpSettings, so the http clauses of isBasicAuth and isBearer
     * fail for other settings.
     */
    private String getHttpSettingsScheme(SecurityScheme securityScheme) {
        String httpScheme = null;
        if (securityScheme.settings() instanceof HttpSettings) {
            httpScheme = ((HttpSettings) securityScheme.settings()).scheme()
                                                                   .value();

        }
        return httpScheme;
    }

    private List<APIParameterModel> buildCustomQueryParamsModel(SecurityScheme securityScheme) {
        List<APIParameterModel> list = new ArrayList<>();
        // Declared query parameters come first, each typed QUERY.
        for (Parameter parameter : securityScheme.queryParameters()) {
            AMFParameterModel parameterModel = new AMFParameterModel(parameter, APIParameterType.QUERY, false);
            list.add(parameterModel);
        }

        // An API key whose location is "query", in any case, is appended after the declared ones.
        AMFParameterModel queryParam = getApiKeyParameter("query", securityScheme);
        if (queryParam != null) {
            list.add(queryParam);
        }

        return list;
    }

    private List<APIParameterModel> buildCustomHeadersModel(SecurityScheme securityScheme) {
        List<APIParameterModel> list = new ArrayList<>();
        for (Parameter parameter : securityScheme.headers()) {
            AMFParameterModel parameterModel = new AMFParameterModel(parameter, APIParameterType.HEADER, false);
            list.add(parameterModel);
        }

        // Same as for query parameters, but for an API key located in a header.
        AMFParameterModel header = getApiKeyParameter("header", securityScheme);
        if (header != null) {
            list.add(header);
        }

        return list;
    }

    /**
     * Returns a parameter only for ApiKeySettings whose location equals from ignoring case, such
     * as "Header" for "header"; otherwise null.
     */
    private AMFParameterModel getApiKeyParameter(String from, SecurityScheme securityScheme) {
        if (securityScheme.settings() instanceof ApiKeySettings) {
            String in = ((ApiKeySettings) securityScheme.settings()).in()
                                                                    .value();
            String name = ((ApiKeySettings) securityScheme.settings()).name()
                                                                      .value();
            // A blank or null key name falls back to "api-key".
            name = StringUtils.isNotBlank(name) ? name : "api-key";
            if (in.equalsIgnoreCase(from)) {
                // The key is modelled as a SECURITY parameter of type STRING, whichever list it
                // joins.
                return new AMFParameterModel(name, APIParameterType.SECURITY, APIPrimitiveType.STRING);
            }
        }
        return null;
    }
}
