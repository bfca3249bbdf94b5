/*
 * load is the entry point: it writes connector-wide settings onto the ConnectorModelBuilder, then
 * passes each descriptor section to a private helper or to the sibling loaders for operations,
 * operation adapters, types and value providers. Every helper reaches the builder's parts through
 * lookups by name, so what the descriptor declares is merged onto the same builder that load
 * returns. Triggers share one set of loaded names for the whole pass, so a base trigger is loaded
 * before the triggers built on it. Enum-valued strings are upper-cased with Locale.ROOT before
 * valueOf, and a name that matches no constant throws IllegalArgumentException.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.loader.descriptor;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorCategory;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorConfiguration;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.QueryParamArrayFormat;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.ConnectorModelBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.InterceptorBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.OperationBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.SecuritySchemeBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.TriggerBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.TriggerParameterBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.generic.ParameterDataType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.pagination.PaginationKind;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.ConnectorSecurityScheme.SecuritySchemeType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.TestConnectionConfig;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.TestConnectionStatusCodeValidationConfig;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.TestConnectionValidationConfig;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.uri.BaseUri;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.BaseEndpointDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.BaseUriDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.CustomSecuritySchemeDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorSecurityKind;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.InterceptorCondition;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.InterceptorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.InterceptorOutput;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.MultipleBaseUriDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.PaginationDeclarationDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ParameterBindingDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ParameterBindingsDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ParameterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.SecuritySchemeBaseDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.TestConnectionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.TestConnectionStatusCodeValidationDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.TriggerDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.TriggerParameterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.TriggerWatermarkDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.WeaveExpressionDescriptor;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.http.api.HttpConstants;

/**
 * Loads a connector descriptor into the connector model builder, after the API spec: connector
 * settings, base URI, test connection, security schemes, paginations, operations, operation
 * adapters, triggers and interceptors. What the descriptor leaves unset keeps the API's value.
 */
public class DescriptorConnectorModelLoader {

  /**
   * Only static helpers live here, so the private constructor keeps the class from being
   * instantiated.
   */
  private DescriptorConnectorModelLoader() {}

  /**
   * Returns the same builder it was given. Triggers are loaded after
   * DescriptorOperationLoader.loadOperations, because loadTrigger resolves each trigger's base
   * endpoint against the builder's operation builders. That lookup only sees operations that have
   * already been loaded.
   */
  public static ConnectorModelBuilder load(ConnectorDescriptor descriptor, ConnectorModelBuilder builder) {
    // Values are passed through as the descriptor holds them. The two media types go through
    // DescriptorTypeLoader, which turns a blank string into null. The four identifier and
    // display-name expressions go through expression, which turns a missing descriptor into null.
    builder.name(descriptor.getConnectorName())
        .description(descriptor.getConnectorDescription())
        .baseJavaPackage(descriptor.getBaseJavaPackage())
        .category(ConnectorCategory.fromString(descriptor.getConnectorCategory()))
        .extensionXml(descriptor.getExtensionXml())
        .skipOutputTypeValidation(descriptor.getSkipOutputTypeValidation())
        .defaultInputMediaType(DescriptorTypeLoader.loadMediaType(descriptor.getDefaultInputMediaType()))
        .defaultOutputMediaType(DescriptorTypeLoader.loadMediaType(descriptor.getDefaultOutputMediaType()))
        .operationIdentifierExpression(expression(descriptor.getOperationIdentifier()))
        .operationDisplayNameExpression(expression(descriptor.getOperationDisplayName()))
        .parameterIdentifierExpression(expression(descriptor.getParameterIdentifier()))
        .bodyIdentifierExpression(expression(descriptor.getBodyIdentifier()));
    // Maven coordinates are written only when the descriptor has a GAV section; without one, the
    // builder's group, artifact and version stay as they were.
    if (descriptor.getConnectorGav() != null) {
      builder.mavenGroup(descriptor.getConnectorGav().getGroupId())
          .mavenArtifactId(descriptor.getConnectorGav().getArtifactId())
          .mavenVersion(descriptor.getConnectorGav().getVersion());
    }
    // A blank or missing format leaves the builder's format unchanged. Upper-casing with
    // Locale.ROOT lets a lower-case value match its constant name regardless of the default
    // locale; under a Turkish locale, plain toUpperCase would turn i into a dotted capital I. An
    // unknown name throws IllegalArgumentException.
    if (StringUtils.isNotBlank(descriptor.getQueryParamArrayFormat())) {
      builder.queryParamArrayFormat(QueryParamArrayFormat.valueOf(descriptor.getQueryParamArrayFormat().toUpperCase(Locale.ROOT)));
    }
    if (descriptor.getConfiguration() != null) {
      // Boolean.TRUE.equals treats a null refined flag as false, so a configuration section with
      // no refined value yields a non-refined ConnectorConfiguration.
      builder.connectorConfiguration(new ConnectorConfiguration(Boolean.TRUE.equals(descriptor.getConfiguration().getRefined())));
    }
    // loadBaseUri returns at once when the descriptor has no base URI section.
    loadBaseUri(descriptor.getBaseUri(), builder);
    // The connector-level test connection is replaced only when the descriptor declares one.
    if (descriptor.getTestConnection() != null) {
      builder.testConnection(loadTestConnection(descriptor.getTestConnection()));
    }
    // The security, pagination, trigger and interceptor lists are iterated without null checks, so
    // the descriptor must supply them, empty when unused.
    descriptor.getSecurity().forEach(security -> loadSecurityScheme(security, builder));
    descriptor.getPaginations().forEach(pagination -> loadPagination(pagination, builder));
    // Before the endpoints' operations, so that an operation's own ignored flag wins over it.
    if (descriptor.getIgnoreOperations() != null) {
      // A null flag means the descriptor does not set it, so the builder's current value stays.
      builder.setAllOperationsIgnored(descriptor.getIgnoreOperations());
    }
    DescriptorOperationLoader.loadOperations(descriptor, builder);
    DescriptorOperationAdapterLoader.loadOperationAdapters(descriptor, builder);
    // This set is shared across every trigger of this pass. loadTrigger adds a name as it starts,
    // so a trigger already loaded as some other trigger's base is skipped when its own turn in the
    // list comes.
    Set<String> loadedTriggers = new HashSet<>();
    descriptor.getTriggers().forEach(trigger -> loadTrigger(trigger, descriptor, builder, loadedTriggers));
    // Each interceptor section can create several interceptor builders, one per condition; see
    // loadInterceptor.
    descriptor.getInterceptors().forEach(interceptor -> loadInterceptor(interceptor, builder));
    return builder;
  }

  /**
   * Lets optional expression fields be passed straight into builder setters: an absent descriptor
   * yields null instead of a NullPointerException.
   */
  private static String expression(WeaveExpressionDescriptor expression) {
    return expression == null ? null : expression.getExpression();
  }

  /**
   * Without a base URI section the base URI builder is left untouched.
   */
  private static void loadBaseUri(BaseUriDescriptor baseUri, ConnectorModelBuilder builder) {
    if (baseUri == null) {
      return;
    }
    // Once the section exists, its value is set as given, even when null.
    builder.getBaseUriBuilder().setUri(baseUri.getValue());
    // A blank type keeps the builder's current type; otherwise the upper-cased name must match a
    // BaseUri.Type constant.
    if (StringUtils.isNotBlank(baseUri.getType())) {
      builder.getBaseUriBuilder().setType(BaseUri.Type.valueOf(baseUri.getType().toUpperCase(Locale.ROOT)));
    }
    // Each mapping is added by name, value and default flag; the mapping list must not be null.
    for (MultipleBaseUriDescriptor mapping : baseUri.getMapping()) {
      builder.getBaseUriBuilder().addMultipleBaseUri(mapping.getName(), mapping.getValue(), mapping.isDefault());
    }
  }

  /**
   * Builds a TestConnectionConfig from a descriptor section, mapping each absent optional field to
   * null. The method is upper-cased before lookup, so "get" becomes HttpConstants.Method.GET. The
   * valid status codes are copied into a new HashSet, so a repeated code is kept once. The media
   * type is parsed by the Mule MediaType. Response validations always become a list, empty when
   * there are none, of validation and error-template expression pairs. The status-code validation
   * is built only when the descriptor declares one.
   */
  private static TestConnectionConfig loadTestConnection(TestConnectionDescriptor testConnection) {
    TestConnectionStatusCodeValidationDescriptor statusCodes = testConnection.getStatusCodeValidation();
    return new TestConnectionConfig(testConnection.getPath(),
                                    testConnection.getMethod() == null ? null
                                        : HttpConstants.Method.valueOf(testConnection.getMethod().toUpperCase(Locale.ROOT)),
                                    testConnection.getValidStatusCodes() == null ? null
                                        : new HashSet<>(testConnection.getValidStatusCodes()),
                                    testConnection.getMediaType() == null ? null : MediaType.parse(testConnection.getMediaType()),
                                    testConnection.getResponseValidation().stream()
                                        .map(validation -> new TestConnectionValidationConfig(expression(validation.getValidationExpression()),
                                                                                              expression(validation.getErrorTemplateExpression())))
                                        .collect(Collectors.toList()),
                                    statusCodes == null ? null
                                        : new TestConnectionStatusCodeValidationConfig(statusCodes.getValidStatusCodes(),
                                                                                       expression(statusCodes.getErrorTemplateExpression())));
  }

  /**
   * The scheme builder is found by the descriptor's name and by the type schemeType maps from its
   * kind.
   */
  private static void loadSecurityScheme(SecuritySchemeBaseDescriptor security, ConnectorModelBuilder builder) {
    SecuritySchemeBuilder schemeBuilder =
        builder.getOrCreateSecuritySchemeBuilder(security.getName(), schemeType(security.getKind()));
    // The ignored flag is written on every call, so the descriptor's value always replaces
    // whatever the builder held.
    schemeBuilder.ignored(security.isIgnored());
    // Only the CustomSecuritySchemeDescriptor subtype carries an fqn, so other kinds leave the
    // builder's fqn alone.
    if (security instanceof CustomSecuritySchemeDescriptor) {
      schemeBuilder.fqn(((CustomSecuritySchemeDescriptor) security).getFqn());
    }
    if (security.getTestConnection() != null) {
      schemeBuilder.testConnectionConfig(loadTestConnection(security.getTestConnection()));
    }
    // The refresh-token condition is an Optional and is applied only when present.
    security.getRefreshTokenConditionExpressionDescriptor()
        .ifPresent(expression -> schemeBuilder.refreshTokenConditionExpression(expression.getExpression()));
    // Headers and query parameters go to separate parameter builders keyed by ParameterType; a
    // null list for either is skipped inside loadSecurityParameters.
    loadSecurityParameters(security.getHeaders(), ParameterType.HEADER, schemeBuilder);
    loadSecurityParameters(security.getQueryParameters(), ParameterType.QUERY, schemeBuilder);
  }

  /**
   * A null list means no parameters. Otherwise each descriptor's values are passed straight to the
   * scheme's parameter builder for this type and the descriptor's paramName.
   */
  private static void loadSecurityParameters(List<ParameterDescriptor> parameters, ParameterType parameterType,
                                             SecuritySchemeBuilder schemeBuilder) {
    if (parameters == null) {
      return;
    }
    for (ParameterDescriptor parameter : parameters) {
      schemeBuilder.getOrCreateParameterBuilder(parameterType, parameter.getParamName())
          .displayName(parameter.getDisplayName())
          .description(parameter.getDescription())
          .required(parameter.getRequired())
          .defaultValue(parameter.getDefaultValue())
          .ignored(parameter.isIgnored());
    }
  }

  /** The scheme type the descriptor's kind names; an unknown kind is not supported. */
  private static SecuritySchemeType schemeType(DescriptorSecurityKind kind) {
    // A missing kind is handled before the switch, because switching on a null enum throws
    // NullPointerException.
    if (kind == null) {
      return SecuritySchemeType.NOT_SUPPORTED;
    }
    switch (kind) {
      case BASIC_AUTH:
        return SecuritySchemeType.BASIC;
      case OAUTH2:
        return SecuritySchemeType.OAUTH2;
      case PASS_THROUGH:
        return SecuritySchemeType.PASS_THROUGH;
      case DIGEST:
        return SecuritySchemeType.DIGEST_AUTHENTICATION;
      case BEARER_AUTH:
        return SecuritySchemeType.BEARER;
      case CUSTOM:
        return SecuritySchemeType.CUSTOM_AUTHENTICATION;
      case MOCKED:
        return SecuritySchemeType.MOCKED;
      default:
        return SecuritySchemeType.NOT_SUPPORTED;
    }
  }

  /**
   * Merges one pagination declaration into the builder for its name. PaginationKind.forName
   * resolves the kind string, and expression unwraps the four expression fields, so absent ones
   * become null. The initial offset and page number are passed on unchanged.
   */
  private static void loadPagination(PaginationDeclarationDescriptor pagination, ConnectorModelBuilder builder) {
    builder.getOrCreatePaginationBuilder(pagination.getName())
        .kind(PaginationKind.forName(pagination.getKind()))
        .paginationParameterName(pagination.getPaginationParameterName())
        .nextTokenExpression(expression(pagination.getNextTokenExpression()))
        .initialOffset(pagination.getInitialOffset())
        .initialPageNumber(pagination.getInitialPageNumber())
        .pagingResponseExpression(expression(pagination.getPagingResponseExpression()))
        .pageCountExpression(expression(pagination.getPageCountExpression()))
        .nextUrlExpression(expression(pagination.getNextUrlExpression()));
  }

  /**
   * Hands the trigger on to its builder. The base endpoint, by operation id or by path and method, is
   * resolved here to the operation's path and method; an adapter is found by its operation id. A
   * trigger with a base starts as a copy of its base trigger, loaded first, and takes its own
   * properties over it. Each trigger is loaded once (loaded holds the names), so a cycle of bases,
   * which TriggerCircularDependenciesRule refuses, ends here too. A sidecar descriptor's triggers
   * are sidecar.
   */
  private static void loadTrigger(TriggerDescriptor trigger, ConnectorDescriptor descriptor, ConnectorModelBuilder builder,
                                  Set<String> loaded) {
    // Set.add returns false for a name already present, which stops repeat loads. Cycle trace for
    // A based on B and B based on A: A is added, B's load starts, B's base A returns here at once,
    // and both loads then finish.
    if (!loaded.add(trigger.getName())) {
      return;
    }
    TriggerBuilder baseBuilder = null;
    // The base is loaded first only if this descriptor has a trigger with that name. Either way,
    // baseBuilder is whatever getTriggerBuildersByName finds for the base name, or null if it
    // finds none.
    if (trigger.getBase() != null) {
      descriptor.getTriggers().stream().filter(base -> base.getName().equals(trigger.getBase())).findFirst()
          .ifPresent(base -> loadTrigger(base, descriptor, builder, loaded));
      baseBuilder = builder.getTriggerBuildersByName(trigger.getBase()).orElse(null);
    }
    // Without a base, the builder for this name is looked up or created. With a base, an adapter
    // builder is created from the base's builder.
    TriggerBuilder triggerBuilder = baseBuilder == null ? builder.getOrCreateTriggerBuilder(trigger.getName())
        : builder.createTriggerAdapterBuilder(trigger.getName(), baseBuilder);
    // A null sidecar flag counts as false.
    if (Boolean.TRUE.equals(descriptor.getSidecar())) {
      triggerBuilder.sidecar();
    }
    BaseEndpointDescriptor baseEndpoint = trigger.getBaseEndpoint();
    // The base endpoint is passed to the lookup as is. operation stays null when no operation
    // builder matches.
    OperationBuilder operation = builder.getOperationBuildersByOperationIdOrMethodPath(baseEndpoint).orElse(null);
    ParameterBindingsDescriptor bindings = trigger.getParameterBindings();
    TriggerWatermarkDescriptor watermark = trigger.getWatermark();
    // With no base endpoint, operationId is set to the builder's current id, so it keeps its
    // value. Path and method are taken from the matched operation builder, and are null when
    // nothing matched. The watermark's value and type are both null without a watermark section,
    // and the type is also null when the watermark has no data type.
    triggerBuilder
        .operationId(baseEndpoint == null ? triggerBuilder.getOperationId() : baseEndpoint.getOperationStringIdentifier())
        .path(operation == null ? null : operation.getPath())
        .method(operation == null ? null : operation.getHttpMethod())
        .displayName(trigger.getDisplayName())
        .setDescription(trigger.getDescription())
        .alias(trigger.getAlias())
        .itemsExpression(trigger.getItemsExpression())
        .identityExpression(trigger.getIdentityExpression())
        .watermarkExpression(watermark == null ? null : watermark.getValue())
        .watermarkType(watermark == null || watermark.getDataType() == null ? null
            : ParameterDataType.forName(watermark.getDataType().getName()))
        .requestBodyExpression(bindings == null ? null : bindings.getRequestBodyExpression())
        .eventExpression(trigger.getEventExpression())
        .outputTypeSchema(trigger.getOutputTypeSchema() == null ? null : trigger.getOutputTypeSchema().getContent())
        .fqn(trigger.getFqn())
        .refined(trigger.getRefined());
    // startValue(null) is the builder's default, so a trigger with a base and no start value keeps its base's.
    if (baseBuilder == null || trigger.getStartValue() != null) {
      triggerBuilder.startValue(trigger.getStartValue());
    }
    // A trigger with no parameter list skips parameter loading but still applies its bindings
    // below.
    if (trigger.getParameters() != null) {
      for (TriggerParameterDescriptor parameter : trigger.getParameters()) {
        // The parameter builder is found by the parameter's name. dataType is null when none is
        // declared; otherwise ParameterDataType.forName resolves it from the declared type's name.
        TriggerParameterBuilder parameterBuilder = triggerBuilder.getOrCreateParameterBuilder(parameter.getName())
            .displayName(parameter.getDisplayName())
            .description(parameter.getDescription())
            .muleAlias(parameter.getAlias())
            .muleMetadataKeyId(parameter.getMuleMetadataKeyId())
            .muleTypeResolver(parameter.getMuleTypeResolver())
            .muleContent(parameter.getMuleContent())
            .required(parameter.getRequired())
            .dataType(parameter.getDataType() == null ? null : ParameterDataType.forName(parameter.getDataType().getName()));
        // The input type schema is used only when no data type is given and the schema text is not
        // blank. The parameter's type then becomes an object whose schema is supplied by a lambda
        // that reads the descriptor's content. Its media type is null when the descriptor's media
        // type is blank.
        if (parameter.getDataType() == null && parameter.getInputType() != null
            && StringUtils.isNotBlank(parameter.getInputType().getContent())) {
          parameterBuilder.getTypeDefinitionBuilder().object().typeSchema(() -> parameter.getInputType().getContent())
              .mediaType(DescriptorTypeLoader.loadMediaType(parameter.getMediaType()));
        }
        // Called for every parameter, whether or not it declares a value provider; whatever
        // getValueProvider returns is handed on.
        DescriptorValueProviderLoader.loadValueProvider(parameter.getValueProvider(), parameterBuilder.getValueProviderBuilder());
      }
    }
    // Bindings are applied after the parameters, in URI, query, header order; a null list for any
    // of them is skipped in loadTriggerBindings.
    if (bindings != null) {
      loadTriggerBindings(bindings.getUriParameters(), ParameterType.URI, triggerBuilder);
      loadTriggerBindings(bindings.getQueryParameters(), ParameterType.QUERY, triggerBuilder);
      loadTriggerBindings(bindings.getHeaders(), ParameterType.HEADER, triggerBuilder);
    }
  }

  /**
   * Sets each binding's value on the trigger's binding builder for its name and this parameter
   * type; a null list adds nothing.
   */
  private static void loadTriggerBindings(List<ParameterBindingDescriptor> bindings, ParameterType parameterType,
                                          TriggerBuilder triggerBuilder) {
    if (bindings != null) {
      bindings.forEach(binding -> triggerBuilder.getOrCreateParameterBindingBuilder(binding.getName(), parameterType)
          .value(binding.getValue()));
    }
  }

  /**
   * Each condition gets its own interceptor from builder.createInterceptor(). Success conditions
   * are flagged onError false, and error conditions true. For example, an error section with two
   * conditions and a default yields three interceptors, all flagged onError.
   */
  private static void loadInterceptor(InterceptorDescriptor interceptor, ConnectorModelBuilder builder) {
    if (interceptor.getInterceptorOnSuccess() != null) {
      interceptor.getInterceptorOnSuccess().getConditions()
          .forEach(condition -> loadCondition(builder.createInterceptor(), condition.getExpression(), condition.getInterceptorOutput(), false));
    }
    if (interceptor.getInterceptorOnError() != null) {
      for (InterceptorCondition condition : interceptor.getInterceptorOnError().getConditions()) {
        loadCondition(builder.createInterceptor(), condition.getExpression(), condition.getInterceptorOutput(), true);
      }
      // The default condition is an output only; it is given a null expression and created after
      // the explicit error conditions.
      if (interceptor.getInterceptorOnError().getDefaultCondition() != null) {
        loadCondition(builder.createInterceptor(), null, interceptor.getInterceptorOnError().getDefaultCondition(), true);
      }
    }
  }

  /**
   * The expression and the onError flag are always set. The reason phrase, status code, headers
   * and body are set only when an output is given, so a condition without output leaves them at
   * the builder's current values.
   */
  private static void loadCondition(InterceptorBuilder interceptorBuilder, String expression, InterceptorOutput output,
                                    boolean onError) {
    interceptorBuilder.expression(expression).isOnError(onError);
    if (output != null) {
      interceptorBuilder.reasonPhrase(output.getReasonPhrase()).statusCode(output.getStatusCode())
          .headers(output.getHeaders()).body(output.getBody());
    }
  }
}
