/*
 * Turns API security scheme models into connector security schemes. Each model is paired with the
 * descriptor entry whose display name matches the scheme name without regard to case. For each
 * scheme the code resolves a test connection config and builds custom query parameters, then
 * custom headers, through a ConnectorParameterBuilder with a shared collision list. It then picks
 * the concrete scheme from the model's scheme class. Ignored and not-supported schemes are
 * dropped, while an API with no schemes at all gets a single unsecured scheme.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.builder;

import com.garletia.connectivity.rest.sdk.exception.ModelGenerationException;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.Parameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.BasicAuthScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.ConnectorSecurityScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.CustomAuthenticationScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.DigestAuthenticationScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.NotSupportedScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.OAuth2AuthorizationCodeScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.OAuth2ClientCredentialsScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.PassThroughScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.TestConnectionConfig;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.TestConnectionValidationConfig;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.UnsecuredScheme;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.SecuritySchemeDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.TestConnectionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.TestConnectionResponseValidationDescriptor;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APISecuritySchemeModel;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.http.api.HttpConstants;

public class ConnectorSecuritySchemeBuilder
{

    /**
     * Built here from the given type definition builder and reused for every scheme's custom
     * parameters.
     */
    private final ConnectorParameterBuilder parameterBuilder;

    public ConnectorSecuritySchemeBuilder(ConnectorTypeDefinitionBuilder connectorTypeDefinitionBuilder)
    {
        this.parameterBuilder = new ConnectorParameterBuilder(connectorTypeDefinitionBuilder);
    }

    /**
     * Keeps input order. The unsecured fallback applies only to an empty input list: if the API
     * declares schemes but each one is ignored or not supported, the result is empty rather than
     * holding an unsecured scheme.
     */
    public List<ConnectorSecurityScheme> buildSecuritySchemes(List<APISecuritySchemeModel> apiSecuritySchemeModels,
            ConnectorDescriptor connectorDescriptor) throws ModelGenerationException
    {
        List<SecuritySchemeDescriptor> securityDescriptors = connectorDescriptor.getSecurity();
        final List<ConnectorSecurityScheme> apiSecuritySchemes = new LinkedList<>();
        if (!apiSecuritySchemeModels.isEmpty())
        {
            for (final APISecuritySchemeModel securitySchemeModel : apiSecuritySchemeModels)
            {
                ConnectorSecurityScheme apiSecurityScheme = buildSecurityScheme(securitySchemeModel,
                        getSecuritySchemeDescriptor(securityDescriptors, securitySchemeModel), connectorDescriptor);

                // Null here means the descriptor marked the scheme as ignored or the scheme is not supported.
                if (apiSecurityScheme == null || apiSecurityScheme instanceof NotSupportedScheme)
                {
                    continue;
                }

                apiSecuritySchemes.add(apiSecurityScheme);
            }
        }
        else
        {
            // With no declared schemes, only the connector-level test connection is available,
            // since there is no scheme descriptor to consult.
            apiSecuritySchemes.add(new UnsecuredScheme(buildTestConnectionConfig(connectorDescriptor.getTestConnection())));
        }
        return apiSecuritySchemes;
    }

    /**
     * Returns null for a null descriptor. The HTTP method is upper-cased with Locale.ROOT, so get
     * becomes GET whatever the default locale is; a name that is not an HttpConstants.Method
     * constant makes valueOf throw IllegalArgumentException. The media type is parsed only when
     * present. Each response validation is mapped through buildTestConnectionValidationConfig, and
     * the null returned for an entry without an expression is kept in the list.
     */
    private TestConnectionConfig buildTestConnectionConfig(
            final TestConnectionDescriptor testConnectionDescriptor)
    {
        if (testConnectionDescriptor == null)
        {
            return null;
        }

        return new TestConnectionConfig(
                testConnectionDescriptor.getPath(),
                testConnectionDescriptor.getMethod() == null ? null
                        : HttpConstants.Method.valueOf(testConnectionDescriptor.getMethod().toUpperCase(Locale.ROOT)),
                testConnectionDescriptor.getValidStatusCodes(),
                testConnectionDescriptor.getMediaType() == null ? null
                        : MediaType.parse(testConnectionDescriptor.getMediaType()),
                testConnectionDescriptor.getResponseValidation().stream()
                        .map(this::buildTestConnectionValidationConfig).collect(
                                Collectors.toList())
        );
    }

    /**
     * Yields null when the validation expression is missing or blank. The error template is
     * optional and becomes null when absent, so a built config always has a validation expression
     * but may lack an error expression.
     */
    private TestConnectionValidationConfig buildTestConnectionValidationConfig(
            final TestConnectionResponseValidationDescriptor responseValidation)
    {
        if (responseValidation.getValidationExpression() == null || StringUtils
                .isBlank(responseValidation.getValidationExpression().getExpression()))
        {
            return null;
        }
        String errorExpression = responseValidation.getErrorTemplateExpression() != null ? responseValidation
                .getErrorTemplateExpression()
                .getExpression() : null;
        return new TestConnectionValidationConfig(
                responseValidation.getValidationExpression().getExpression(),
                errorExpression
        );
    }

    /**
     * Returns the first descriptor whose display name equals the scheme name ignoring case, or
     * null when none matches; the scheme is then built without overrides.
     */
    private SecuritySchemeDescriptor getSecuritySchemeDescriptor(List<SecuritySchemeDescriptor> securities,
            APISecuritySchemeModel securitySchemeModel)
    {
        return securities.stream()
                .filter(x -> x.getDisplayName().equalsIgnoreCase(securitySchemeModel.getName()))
                .findFirst().orElse(null);
    }

    private ConnectorSecurityScheme buildSecurityScheme(APISecuritySchemeModel securitySchemeModel,
            SecuritySchemeDescriptor securitySchemeDescriptor,
            ConnectorDescriptor connectorDescriptor) throws ModelGenerationException
    {
        // The scheme descriptor's test connection takes precedence over the connector-level one,
        // and when both are absent the config is null. This runs before the ignored check, so it
        // is computed even for schemes about to be dropped.
        TestConnectionDescriptor testConnectionDescriptor =
                securitySchemeDescriptor != null && securitySchemeDescriptor.getTestConnection() != null
                ? securitySchemeDescriptor.getTestConnection() : connectorDescriptor.getTestConnection();
        TestConnectionConfig testConnectionConfig = buildTestConnectionConfig(testConnectionDescriptor);

        if (securitySchemeDescriptor != null && securitySchemeDescriptor.isIgnored())
        {
            return null; // Security scheme marked as ignored on descriptor, skip
        }

        final Class<?> securitySchemeClass = securitySchemeModel.getSecuritySchemeClass();

        // Query parameters are built first against an empty collision list, and their internal
        // names are then added so the headers are built knowing them. buildParameterList works on
        // its own copy, so this addAll is what carries the query names over to the header call.
        List<String> collisionNames = new LinkedList<>();
        List<Parameter> customQueryParams =
                parameterBuilder.buildParameterList(securitySchemeModel.getCustomQueryParams(), securitySchemeDescriptor,
                        collisionNames);
        collisionNames.addAll(customQueryParams.stream().map(Parameter::getInternalName)
                .collect(Collectors.toList()));
        List<Parameter> customHeaders =
                parameterBuilder.buildParameterList(securitySchemeModel.getCustomHeaders(), securitySchemeDescriptor,
                        collisionNames);
        final ConnectorSecurityScheme.Builder builder;
        builder = ConnectorSecurityScheme
                .builder(securitySchemeModel.getName(), customQueryParams, customHeaders, testConnectionConfig);

        // Dispatch compares the exact class with equals, so only these listed classes select a
        // specific builder method. The authorization URI, access token URI and scopes are passed
        // only to the two OAuth2 variants.
        if (securitySchemeClass.equals(BasicAuthScheme.class))
        {
            return builder.buildBasicAuthScheme();
        }
        if (securitySchemeClass.equals(CustomAuthenticationScheme.class))
        {
            return builder.buildCustomAuthenticationScheme();
        }
        if (securitySchemeClass.equals(DigestAuthenticationScheme.class))
        {
            return builder.buildDigestAuthenticationSchemeScheme();
        }
        if (securitySchemeClass.equals(OAuth2AuthorizationCodeScheme.class))
        {
            return builder.buildOAuth2AuthorizationCodeScheme(
                    securitySchemeModel.getAuthorizationUri(),
                    securitySchemeModel.getAccessTokenUri(),
                    securitySchemeModel.getScopes()
            );
        }
        if (securitySchemeClass.equals(OAuth2ClientCredentialsScheme.class))
        {
            return builder.buildOAuth2ClientCredentialsScheme(
                    securitySchemeModel.getAuthorizationUri(),
                    securitySchemeModel.getAccessTokenUri(),
                    securitySchemeModel.getScopes()
            );
        }
        if (securitySchemeClass.equals(PassThroughScheme.class))
        {
            return builder.buildPassThroughScheme();
        }
        // Null makes buildSecuritySchemes skip this scheme, just as it does for ignored ones.
        if (securitySchemeClass.equals(NotSupportedScheme.class))
        {
            return null; // Not supported scheme, skip
        }
        // Any other scheme class, including UnsecuredScheme itself, is built as an unsecured
        // scheme from the same builder, which already holds the custom parameters and the test
        // connection config.
        return builder.buildUnsecuredScheme();
    }
}
