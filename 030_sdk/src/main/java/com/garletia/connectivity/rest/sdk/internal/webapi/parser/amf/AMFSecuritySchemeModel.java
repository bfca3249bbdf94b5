/*
 * Turns one AMF security scheme, optionally paired with one OAuth2 flow, into the SDK's security
 * scheme model by filling the inherited fields from the constructor. The scheme class is picked by
 * testing the AMF type string, and for HTTP schemes the settings' scheme, against the naming
 * helpers, with NotSupportedScheme as the fallback. Declared headers and query parameters are
 * copied as parameter models. API key settings add one extra string parameter to whichever of the
 * two lists matches its declared location.
 */
package com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf;

import amf.client.model.domain.ApiKeySettings;
import amf.client.model.domain.HttpSettings;
import amf.client.model.domain.OAuth2Flow;
import amf.client.model.domain.OAuth2Settings;
import amf.client.model.domain.Parameter;
import amf.client.model.domain.SecurityScheme;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.BasicAuthScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.ConnectorSecurityScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.CustomAuthenticationScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.DigestAuthenticationScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.NotSupportedScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.OAuth2AuthorizationCodeScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.OAuth2ClientCredentialsScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.PassThroughScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.PrimitiveTypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIParameterModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APISecuritySchemeModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf.security.AMFOauth2FlowsNaming;
import com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf.security.AMFSecuritySchemesNaming;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class AMFSecuritySchemeModel extends APISecuritySchemeModel
{

    private final SecurityScheme securityScheme;
    /**
     * Null when the single-argument constructor is used; then the access token URI and the
     * authorization URI are null and the scopes are empty.
     */
    private final OAuth2Flow oAuth2Flow;

    public AMFSecuritySchemeModel(SecurityScheme securityScheme)
    {
        this(securityScheme, null);
    }

    public AMFSecuritySchemeModel(SecurityScheme securityScheme, OAuth2Flow oAuth2Flow)
    {
        // Both fields are assigned before the build steps below because every builder reads them.
        this.securityScheme = securityScheme;
        this.oAuth2Flow = oAuth2Flow;
        this.name = securityScheme.name().value();
        this.securitySchemeClass = buildSecuritySchemeClass();
        this.customHeaders = buildCustomHeadersModel();
        this.customQueryParams = buildCustomQueryParamsModel();
        this.accessTokenUri = buildAccessTokenUri();
        this.authorizationUri = buildAuthorizationUri();
        this.scopes = buildScopes();
    }

    private String buildAccessTokenUri()
    {
        if (oAuth2Flow != null)
        {
            return oAuth2Flow.accessTokenUri().value();
        }
        return null;
    }

    private String buildAuthorizationUri()
    {
        if (oAuth2Flow != null)
        {
            return oAuth2Flow.authorizationUri().value();
        }
        return null;
    }

    private List<String> buildScopes()
    {
        if (oAuth2Flow != null)
        {
            // Keeps only each scope's name, so scopes named "read" and "write" give ["read",
            // "write"].
            return oAuth2Flow.scopes().stream().map(x -> x.name().value()).collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    private Class<? extends ConnectorSecurityScheme> buildSecuritySchemeClass()
    {
        // Checks run in a fixed order and the first match wins; API key schemes map to
        // PassThroughScheme just as pass-through schemes do.
        String schemeType = securityScheme.type().value();
        if (AMFSecuritySchemesNaming.isBasicAuth(schemeType, getHttpSettingsScheme()))
        {
            return BasicAuthScheme.class;
        }

        if (AMFSecuritySchemesNaming.isPassThrough(schemeType))
        {
            return PassThroughScheme.class;
        }


        if (AMFSecuritySchemesNaming.isApiKey(schemeType))
        {
            return PassThroughScheme.class;
        }

        if (AMFSecuritySchemesNaming.isOauth2(schemeType))
        {

            // An OAuth2 scheme's settings must be OAuth2Settings; any other settings type throws
            // ClassCastException at this cast.
            OAuth2Settings oAuth2Settings = (OAuth2Settings) securityScheme.settings();

            if (AMFOauth2FlowsNaming.isAuthorizationCode(oAuth2Settings, oAuth2Flow))
            {
                return OAuth2AuthorizationCodeScheme.class;
            }

            // If neither flow check matches, control falls through to NotSupportedScheme.
            if (AMFOauth2FlowsNaming.isClientCredentials(oAuth2Settings, oAuth2Flow))
            {
                return OAuth2ClientCredentialsScheme.class;
            }

        }
        else
        {
            // Digest and custom types are only tested when the type is not OAuth2.
            if (AMFSecuritySchemesNaming.isDigest(schemeType))
            {
                return DigestAuthenticationScheme.class;
            }
            if (AMFSecuritySchemesNaming.isCustom(schemeType))
            {
                return CustomAuthenticationScheme.class;
            }

        }

        // Reached when no check matches, for example an OAuth2 scheme whose flow is neither
        // authorization code nor client credentials.
        return NotSupportedScheme.class;
    }

    private String getHttpSettingsScheme()
    {
        // Stays null unless the settings are HttpSettings, for example for API key or OAuth2
        // settings.
        String httpScheme = null;
        if (securityScheme.settings() instanceof HttpSettings)
        {
            httpScheme = ((HttpSettings) securityScheme.settings()).scheme().value();
        }
        return httpScheme;
    }

    private List<APIParameterModel> buildCustomQueryParamsModel()
    {
        List<APIParameterModel> list = new ArrayList<>();
        for (Parameter x : securityScheme.queryParameters())
        {
            AMFParameterModel parameterModel = new AMFParameterModel(x, ParameterType.QUERY, false);
            list.add(parameterModel);
        }
        // The API key parameter goes after the declared query parameters, and only when its
        // location is "query", compared case-insensitively.
        AMFParameterModel queryParam = getApiKeyParameter("query");
        if(queryParam != null) {
            list.add(queryParam);
        }
        return list;
    }

    private List<APIParameterModel> buildCustomHeadersModel()
    {
        List<APIParameterModel> list = new ArrayList<>();
        for (Parameter x : securityScheme.headers())
        {
            AMFParameterModel parameterModel = new AMFParameterModel(x, ParameterType.HEADER, false);
            list.add(parameterModel);
        }
        // Same rule as for query parameters, matched against "header".
        AMFParameterModel header = getApiKeyParameter("header");
        if(header != null) {
            list.add(header);
        }
        return list;
    }

    private AMFParameterModel getApiKeyParameter(String from) {
        if (securityScheme.settings() instanceof ApiKeySettings) {
            String in = ((ApiKeySettings) securityScheme.settings()).in().value();
            String name = ((ApiKeySettings) securityScheme.settings()).name().value();
            // A blank name defaults to "api-key"; for example, location "Header" with an empty
            // name and from "header" gives a SECURITY string parameter named "api-key".
            name = StringUtils.isNotBlank(name)?name : "api-key";
            if (in.equalsIgnoreCase(from)) {
                return new AMFParameterModel(name, ParameterType.SECURITY, new AMFPrimitiveTypeModel(PrimitiveTypeDefinition.PrimitiveType.STRING));
            }
        }
        return null;
    }

}
