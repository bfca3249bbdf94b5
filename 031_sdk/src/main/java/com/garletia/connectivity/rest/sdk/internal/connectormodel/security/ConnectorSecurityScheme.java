/*
 * Models how a connector authenticates against the server: the abstract scheme holds a type, a
 * display name, test-connection settings and mutable lists of header and query parameters. Its
 * nested Builder chooses the concrete subclass. A caller gets a Builder from builder(...) with the
 * shared inputs, then calls a build method. The OAuth 2 build methods also take the authorization
 * URI, the token URI and the scopes. Equality and hashing use only the scheme type and the two
 * parameter lists, so schemes that differ only in display name or test-connection settings compare
 * equal.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.security;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.Parameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.util.HashCodeUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * Model security scheme requirements of the
 * server
 */
public abstract class ConnectorSecurityScheme
{

    /**
     * Each constant carries a readable label that toString returns, while name() still gives the
     * constant identifier; for example, OAUTH2 prints as "OAuth 2.0".
     */
    public enum SecuritySchemeType
    {
        BASIC("Basic Authentication"),
        OAUTH1("OAuth 1.0"),
        OAUTH2("OAuth 2.0"),
        PASS_THROUGH("Pass Through"),
        DIGEST_AUTHENTICATION("Digest Authentication"),
        CUSTOM_AUTHENTICATION("Custom Authentication"),
        UNSECURED("Unsecured"),
        NOT_SUPPORTED("Not Supported");

        private final String type;

        SecuritySchemeType(String type)
        {
            this.type = type;
        }

        @Override
        public String toString()
        {
            return type;
        }
    }

    /**
     * The getters return these live lists, so anything a caller or subclass adds to them changes
     * hashCode and therefore equals.
     */
    protected final List<Parameter> headers = new LinkedList<>();
    protected final List<Parameter> queryParameters = new LinkedList<>();
    protected final SecuritySchemeType schemeType;
    protected final String displayName;
    protected final TestConnectionConfig testConnectionConfig;

    public ConnectorSecurityScheme(SecuritySchemeType schemeType, String displayName, TestConnectionConfig testConnectionConfig)
    {
        this.schemeType = schemeType;
        this.displayName = displayName;
        this.testConnectionConfig = testConnectionConfig;
    }

    public SecuritySchemeType getSchemeType()
    {
        return schemeType;
    }

    public String getDisplayName()
    {
        // An unsecured scheme ignores its stored display name and reports the enum identifier
        // instead, so the result is "UNSECURED" rather than the label "Unsecured".
        if (schemeType.equals(SecuritySchemeType.UNSECURED))
        {
            return SecuritySchemeType.UNSECURED.name();
        }
        return displayName;
    }

    public TestConnectionConfig getTestConnectionConfig()
    {
        return this.testConnectionConfig;
    }

    public List<Parameter> getQueryParameters()
    {
        return this.queryParameters;
    }

    public List<Parameter> getHeaders()
    {
        return this.headers;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof ConnectorSecurityScheme))
        {
            return false;
        }
        ConnectorSecurityScheme that = (ConnectorSecurityScheme) o;
        // Equality comes down to comparing hashCode results, so it depends on the same three
        // fields that hashCode mixes.
        return that.hashCode() == hashCode();
    }

    @Override
    public int hashCode()
    {
        // Uses the current contents of both lists, so adding to a list after the scheme is stored
        // in a hash-based collection changes its hash.
        return HashCodeUtil.generateHashCode(schemeType, headers, queryParameters);
    }

    public static Builder builder(String displayName, List<Parameter> customQueryParams, List<Parameter> customHeaders,
                                  TestConnectionConfig testConnectionConfig)
    {
        return new Builder(displayName, customQueryParams, customHeaders, testConnectionConfig);
    }

    /**
     * Holds the inputs that all scheme kinds share, and each build method passes on only the ones
     * its subclass takes: basic and digest drop the custom parameters, and unsecured also drops
     * the display name.
     */
    public static class Builder
    {

        private final String displayName;
        private final List<Parameter> customQueryParams;
        private final List<Parameter> customHeaders;
        private final TestConnectionConfig testConnectionConfig;

        public Builder(String displayName,
                       List<Parameter> customQueryParams,
                       List<Parameter> customHeaders,
                       TestConnectionConfig testConnectionConfig)

        {
            this.customHeaders = customHeaders;
            this.customQueryParams = customQueryParams;
            this.displayName = displayName;
            this.testConnectionConfig = testConnectionConfig;
        }

        public BasicAuthScheme buildBasicAuthScheme()
        {
            return new BasicAuthScheme(displayName, testConnectionConfig);
        }

        public CustomAuthenticationScheme buildCustomAuthenticationScheme()
        {
            return new CustomAuthenticationScheme(displayName, customQueryParams, customHeaders, testConnectionConfig);
        }

        public DigestAuthenticationScheme buildDigestAuthenticationSchemeScheme()
        {
            return new DigestAuthenticationScheme(displayName, testConnectionConfig);
        }

        /**
         * Both OAuth 2 grant types take the same endpoint URIs and scopes and differ only in which
         * subclass is created.
         */
        public OAuth2AuthorizationCodeScheme buildOAuth2AuthorizationCodeScheme(String authorizationUri, String accessTokenUri, List<String> scopes)
        {
            return new OAuth2AuthorizationCodeScheme(displayName, authorizationUri, accessTokenUri, scopes, customQueryParams, customHeaders, testConnectionConfig);
        }

        public OAuth2ClientCredentialsScheme buildOAuth2ClientCredentialsScheme(String authorizationUri, String accessTokenUri, List<String> scopes)
        {
            return new OAuth2ClientCredentialsScheme(displayName, authorizationUri, accessTokenUri, scopes, customQueryParams, customHeaders, testConnectionConfig);
        }

        public PassThroughScheme buildPassThroughScheme()
        {
            return new PassThroughScheme(displayName, customQueryParams, customHeaders, testConnectionConfig);
        }

        public UnsecuredScheme buildUnsecuredScheme()
        {
            return new UnsecuredScheme(testConnectionConfig);
        }

    }

}
