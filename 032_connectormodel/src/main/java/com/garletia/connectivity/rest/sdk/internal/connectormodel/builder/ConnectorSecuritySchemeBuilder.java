/*
 * Converts the API's security scheme models into connector security schemes, pairing each with the
 * descriptor whose display name matches the scheme name, ignoring case. buildSecuritySchemes loops
 * over the models. For each one, buildSecurityScheme picks a test connection descriptor, using the
 * scheme's own before the connector-wide one, and builds custom query parameters and headers
 * through an owned ConnectorParameterBuilder. It then appends any descriptor-only additional ones
 * and switches on the scheme type to choose a builder method. Null results and NotSupportedScheme
 * instances are left out. When the API declares no schemes at all, the result is a single
 * UnsecuredScheme carrying the connector-level test connection.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.builder;

import static org.apache.commons.lang3.StringUtils.isBlank;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.Parameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.ConnectorSecurityScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.NotSupportedScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.TestConnectionConfig;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.TestConnectionValidationConfig;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.UnsecuredScheme;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.SecuritySchemeDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.TestConnectionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.TestConnectionResponseValidationDescriptor;
import com.garletia.connectivity.rest.sdk.internal.webapi.exception.ModelGenerationException;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APISecuritySchemeModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APISecuritySchemeType;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.type.APIParameterType;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.http.api.HttpConstants;

/**
 * Builder for creating API's {@link ConnectorSecurityScheme ConnectorSecuritySchemes}.
 */
public class ConnectorSecuritySchemeBuilder {

  /**
   * Created in the constructor around the given type definition builder and reused for every
   * scheme.
   */
  private final ConnectorParameterBuilder parameterBuilder;

  public ConnectorSecuritySchemeBuilder(ConnectorTypeDefinitionBuilder connectorTypeDefinitionBuilder) {
    this.parameterBuilder = new ConnectorParameterBuilder(connectorTypeDefinitionBuilder);
  }

  /**
   * Creates API's list of {@link ConnectorSecurityScheme ConnectorSecuritySchemes} based on the given list of
   * {@link APISecuritySchemeModel}
   *
   * @param apiSecuritySchemeModels API's {@link APISecuritySchemeModel}
   * @param connectorDescriptor connector Descriptor
   * @return API's custom security schemes list.
   */
  public List<ConnectorSecurityScheme> buildSecuritySchemes(List<APISecuritySchemeModel> apiSecuritySchemeModels,
                                                            ConnectorDescriptor connectorDescriptor)
      throws ModelGenerationException {
    List<SecuritySchemeDescriptor> securityDescriptors = connectorDescriptor.getSecurity();
    List<ConnectorSecurityScheme> apiSecuritySchemes = new LinkedList<>();
    // Only an empty model list produces the default; if models exist but are all ignored or
    // unsupported, the result is an empty list.
    if (!apiSecuritySchemeModels.isEmpty()) {
      for (APISecuritySchemeModel securitySchemeModel : apiSecuritySchemeModels) {
        ConnectorSecurityScheme apiSecurityScheme = buildSecurityScheme(securitySchemeModel,
                                                                        getSecuritySchemeDescriptor(securityDescriptors,
                                                                                                    securitySchemeModel),
                                                                        connectorDescriptor);
        // A null result means the matching descriptor flagged the scheme as ignored.
        if (apiSecurityScheme == null || apiSecurityScheme instanceof NotSupportedScheme) {
          continue;
        }
        apiSecuritySchemes.add(apiSecurityScheme);
      }
    } else {
      // In case of lack of security scheme we provide a default test connection config
      apiSecuritySchemes.add(new UnsecuredScheme(buildTestConnectionConfig(connectorDescriptor.getTestConnection())));
    }

    return apiSecuritySchemes;
  }

  /**
   * A null descriptor gives a null config, which an UnsecuredScheme or builder then receives as
   * is.
   */
  private TestConnectionConfig buildTestConnectionConfig(TestConnectionDescriptor testConnectionDescriptor) {
    if (testConnectionDescriptor == null) {
      return null;
    }

    // The method is upper-cased with Locale.ROOT before the enum lookup, so "get" becomes GET; a
    // name outside the enum makes Method.valueOf throw IllegalArgumentException. Validation
    // entries that map to null are filtered out.
    return new TestConnectionConfig(testConnectionDescriptor.getPath(),
                                    testConnectionDescriptor.getMethod() == null ? null
                                        : HttpConstants.Method.valueOf(testConnectionDescriptor.getMethod().toUpperCase(Locale.ROOT)),
                                    testConnectionDescriptor.getValidStatusCodes(),
                                    testConnectionDescriptor.getMediaType() == null ? null
                                        : MediaType.parse(testConnectionDescriptor.getMediaType()),
                                    testConnectionDescriptor.getResponseValidation().stream()
                                        .map(this::buildTestConnectionValidationConfig)
                                        .filter(validationConfig -> validationConfig != null)
                                        .collect(Collectors.toList()));
  }

  private TestConnectionValidationConfig buildTestConnectionValidationConfig(TestConnectionResponseValidationDescriptor responseValidation) {
    // An entry with no validation expression, or a blank one, is turned into null so the caller's
    // filter drops it; the error template is optional.
    if (responseValidation.getValidationExpression() == null
        || isBlank(responseValidation.getValidationExpression().getExpression())) {
      return null;
    }
    String errorExpression =
        responseValidation.getErrorTemplateExpression() != null ? responseValidation.getErrorTemplateExpression().getExpression()
            : null;

    return new TestConnectionValidationConfig(responseValidation.getValidationExpression().getExpression(),
                                              errorExpression);
  }

  private SecuritySchemeDescriptor getSecuritySchemeDescriptor(List<SecuritySchemeDescriptor> securities,
                                                               APISecuritySchemeModel securitySchemeModel) {
    // Returns the first descriptor whose display name equals the model name ignoring case, or null
    // when none does.
    return securities.stream().filter(x -> x.getDisplayName().equalsIgnoreCase(securitySchemeModel.getName())).findFirst()
        .orElse(null);
  }

  /**
   * Builds an API's {@link ConnectorSecurityScheme} from API's {@link APISecuritySchemeModel}
   * and {@link SecuritySchemeDescriptor} if descriptors are provided
   *
   * @param securitySchemeModel apiSecurityScheme
   * @param securitySchemeDescriptor securityDescriptor
   * @param connectorDescriptor connector descriptor
   * @return {@link ConnectorSecurityScheme}
   */
  private ConnectorSecurityScheme buildSecurityScheme(APISecuritySchemeModel securitySchemeModel,
                                                      SecuritySchemeDescriptor securitySchemeDescriptor,
                                                      ConnectorDescriptor connectorDescriptor)
      throws ModelGenerationException {
    // A test connection set on the scheme descriptor overrides the connector-wide one; without
    // either the config is null.
    TestConnectionDescriptor testConnectionDescriptor =
        securitySchemeDescriptor != null && securitySchemeDescriptor.getTestConnection() != null
            ? securitySchemeDescriptor.getTestConnection()
            : connectorDescriptor.getTestConnection();
    TestConnectionConfig testConnectionConfig = buildTestConnectionConfig(testConnectionDescriptor);
    // Ignored schemes return null, which buildSecuritySchemes skips.
    if (securitySchemeDescriptor != null && securitySchemeDescriptor.isIgnored()) {
      return null;
    }
    APISecuritySchemeType apiSecuritySchemeType = securitySchemeModel.getSecuritySchemeType();
    // These are the model's own query parameters, each enriched by a descriptor query parameter
    // matching its name.
    List<Parameter> customQueryParams = parameterBuilder
        .buildParameterList(securitySchemeModel.getCustomQueryParams(), securitySchemeDescriptor);
    // Additional descriptor query parameters go after the model's; they come from a separate
    // buildParameterList call, so their collision names start from an empty list.
    if (securitySchemeDescriptor != null && securitySchemeDescriptor.getQueryParameters() != null) {
      List<Parameter> additionalQueryParams = parameterBuilder
          .buildParameterList(securitySchemeDescriptor.getQueryParameters(), APIParameterType.QUERY);
      customQueryParams.addAll(additionalQueryParams);
    }
    List<Parameter> customHeaders = parameterBuilder
        .buildParameterList(securitySchemeModel.getCustomHeaders(), securitySchemeDescriptor);
    // The same pattern for headers: model headers first, then additional descriptor headers with
    // their own collision list.
    if (securitySchemeDescriptor != null && securitySchemeDescriptor.getHeaders() != null) {
      List<Parameter> additionalHeaders = parameterBuilder
          .buildParameterList(securitySchemeDescriptor.getHeaders(), APIParameterType.HEADER);
      customHeaders.addAll(additionalHeaders);
    }

    // One builder, holding the name, parameters and test config, serves every scheme type below.
    final ConnectorSecurityScheme.Builder builder =
        ConnectorSecurityScheme.builder(securitySchemeModel.getName(), customQueryParams, customHeaders, testConnectionConfig);

    // Only the two OAuth2 types pass extra data: authorization and token URIs, scopes and the
    // refresh token condition; a type not listed throws IllegalArgumentException.
    switch (apiSecuritySchemeType) {
      case BASIC_AUTH:
        return builder.buildBasicAuthScheme();
      case CUSTOM:
        return builder.buildCustomAuthenticationScheme();
      case DIGEST:
        return builder.buildDigestAuthenticationSchemeScheme();
      case PASS_THROUGH:
        return builder.buildPassThroughScheme();
      case OAUTH2_AUTHORIZATION_CODE:
        return builder.buildOAuth2AuthorizationCodeScheme(securitySchemeModel.getAuthorizationUri(),
                                                          securitySchemeModel.getAccessTokenUri(),
                                                          securitySchemeModel.getScopes(),
                                                          getRefreshTokenConditionExpression(securitySchemeDescriptor));
      case OAUTH2_CLIENT_CREDENTIALS:
        return builder.buildOAuth2ClientCredentialsScheme(securitySchemeModel.getAuthorizationUri(),
                                                          securitySchemeModel.getAccessTokenUri(),
                                                          securitySchemeModel.getScopes(),
                                                          getRefreshTokenConditionExpression(securitySchemeDescriptor));
      case BEARER_AUTH:
        return builder.buildBearerAuthScheme();
      case NOT_SUPPORTED:
        return builder.buildUnsecuredScheme();
      default:
        throw new IllegalArgumentException("Current scheme '" + apiSecuritySchemeType + "' is not supported.");
    }

  }

  /**
   * Null both when no descriptor matched and when the descriptor holds no refresh token condition
   * expression.
   */
  private String getRefreshTokenConditionExpression(SecuritySchemeDescriptor securitySchemeDescriptor) {
    if (securitySchemeDescriptor == null) {
      return null;
    }

    return securitySchemeDescriptor.getRefreshTokenConditionExpressionDescriptor().map(ExpressionDescriptor::getExpression)
        .orElse(null);
  }

}
