/*
 * Turns the operation adapter entries of a connector descriptor into operation builders inside the
 * connector model builder. An entry with a non-blank fqn becomes a native adapter builder. Any
 * other entry is built on top of an existing non-adapter base operation, and then receives its
 * metadata, request bindings, base parameter overrides, auxiliary parameters, response bindings
 * and sample data in that order. Request bindings are built before the base URI, query and header
 * lists are reduced, so a base parameter bound by type and name is dropped from the adapter's
 * inputs. A response body binding that carries a schema forces the operation's output schema and,
 * when it has one, its output media type.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.loader.descriptor;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.AuxiliarParameterBindingBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.AuxiliarParameterBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.BodyBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.ConnectorModelBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.FieldBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.OperationBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.ParameterBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.TypeDefinitionBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.generic.ParameterDataType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.AuxiliarBodyBindingDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.AuxiliarBodyFieldDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.AuxiliarParameterBindingDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.AuxiliarParameterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.AuxiliarParameterRequestBindingsDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.AuxiliarParameterResponseBindingsDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.BaseEndpointDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DataTypeDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.FieldDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationAdapterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OverridesBodyDescriptor;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;

/**
 * Loads the {@link com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationAdapterDescriptor} definitions
 * into a {@link com.garletia.connectivity.rest.sdk.internal.connectormodel.model.ConnectorModel}
 */
public class DescriptorOperationAdapterLoader {

  /**
   * Transforms all the {@link com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationAdapterDescriptor}
   * from the {@link ConnectorDescriptor} into {@link OperationBuilder} with adapter mode enabled.
   *
   * @param connectorDescriptor the descriptor model
   * @param connectorModelBuilder the model builder for the currently loading connector
   */
  static void loadOperationAdapters(ConnectorDescriptor connectorDescriptor, ConnectorModelBuilder connectorModelBuilder) {
    // Adapters are loaded one at a time in descriptor order, and each non-native one looks up its
    // base endpoint in connectorModelBuilder, so those base operations must already be registered
    // there.
    for (OperationAdapterDescriptor operationAdapterDescriptor : connectorDescriptor.getOperationAdapterDescriptors()) {
      loadOperationAdapter(operationAdapterDescriptor, connectorModelBuilder);
    }
  }

  private static void loadOperationAdapter(OperationAdapterDescriptor operationAdapterDescriptor, ConnectorModelBuilder connectorModelBuilder) {
    // A non-blank fqn takes precedence: the adapter is registered as native, and none of its
    // bindings, parameters, overrides or sample data are read. A whitespace-only fqn counts as
    // absent and falls through to the else branch.
    if (StringUtils.isNotBlank(operationAdapterDescriptor.getFqn())) {
      connectorModelBuilder.createNativeOperationAdapterBuilder(operationAdapterDescriptor.getOperationId(), operationAdapterDescriptor.getFqn());
    } else {
      // The base is resolved first because createOperationAdapterBuilder needs it, so a missing or
      // invalid base throws before any builder is created for this adapter.
      OperationBuilder baseOperationBuilder = resolveBaseOperationBuilder(operationAdapterDescriptor, connectorModelBuilder);

      OperationBuilder operationBuilder = connectorModelBuilder.createOperationAdapterBuilder(operationAdapterDescriptor.getOperationId(), baseOperationBuilder);

      // Calls the overload that takes the builder first, which fills in everything the descriptor
      // defines on top of the base.
      loadOperationAdapter(operationBuilder, operationAdapterDescriptor);
    }
  }

  /**
   * Throws IllegalArgumentException in two cases: when no builder is registered for the base
   * endpoint, and when the builder found is itself an adapter. Adapters can therefore sit only on
   * endpoint operations and never on other adapters.
   */
  private static OperationBuilder resolveBaseOperationBuilder(OperationAdapterDescriptor operationAdapterDescriptor, ConnectorModelBuilder connectorModelBuilder) {
    BaseEndpointDescriptor baseEndpoint = operationAdapterDescriptor.getBaseEndpoint();
    OperationBuilder operationBuildersByOperationId = (OperationBuilder) connectorModelBuilder.getOperationBuildersByOperationId(baseEndpoint).orElseThrow(() -> new IllegalArgumentException(String.format("Base operation '%s' not found. This is a bug.", baseEndpoint.toString())));
    if (!operationBuildersByOperationId.isAdapter()) {
      return operationBuildersByOperationId;
    } else {
      throw new IllegalArgumentException(String.format("Base operation '%s' is not an endpoint operation. This is a bug.", baseEndpoint.toString()));
    }
  }

  /**
   * The order of steps matters: request bindings must exist before the base parameter lists are
   * filtered, and body overrides must be loaded before buildParameters reads the body builder.
   */
  private static void loadOperationAdapter(OperationBuilder operationBuilder, OperationAdapterDescriptor operationAdapterDescriptor) {
    // Puts the builder into adapter mode and explicitly marks it as not ignored.
    operationBuilder.adapter().ignored(false);
    // Optional descriptor fields that are null are skipped, leaving the builder's current value in
    // place. privateOperation instead falls back to false when it is absent.
    Optional.ofNullable(operationAdapterDescriptor.getVoidOperation()).ifPresent(operationBuilder::voidOperation);

    operationBuilder.privateOperation(Optional.ofNullable(operationAdapterDescriptor.getPrivateOperation()).orElse(false));
    Optional.ofNullable(operationAdapterDescriptor.getDisplayName()).ifPresent(operationBuilder::displayName);
    Optional.ofNullable(operationAdapterDescriptor.getDescription()).ifPresent(operationBuilder::description);
    Optional.ofNullable(operationAdapterDescriptor.getAlias()).ifPresent(operationBuilder::alias);
    Optional.ofNullable(operationAdapterDescriptor.getRefined()).ifPresent(operationBuilder::refined);
    // Pagination is passed on as read, so a null value reaches the builder as null.
    operationBuilder.pagination(operationAdapterDescriptor.getPagination());

    // This is null when the descriptor has no request bindings. That null is then handed to
    // requestBindings and to the filters below, which keep every parameter in that case.
    final List<AuxiliarParameterBindingBuilder> requestBindings = buildRequestBindings(operationAdapterDescriptor.getRequestBindings());
    operationBuilder.requestBindings(requestBindings);

    // Each base list is replaced by a new list without the bound entries. For example, a query
    // parameter named limit that is bound as a QUERY binding named limit is removed, while a
    // header named limit stays, because both the type and the name must match.
    operationBuilder.muleOutputResolver(buildMuleOutputResolver(operationAdapterDescriptor.getResponseBindings()))
        .uriParameters(filterParametersAlreadyBound(operationBuilder.getUriParameters(), requestBindings))
        .queryParameters(filterParametersAlreadyBound(operationBuilder.getQueryParameters(), requestBindings))
        .headers(filterParametersAlreadyBound(operationBuilder.getHeaders(), requestBindings));


    //Override the base parameters
    if (operationAdapterDescriptor.getBaseEndpoint().getOverrides() != null) {
      // These calls receive the builder whose URI, query and header lists were already reduced by
      // the filtering above.
      DescriptorParameterLoader.loadOverrideParameters(operationAdapterDescriptor.getBaseEndpoint().getOverrides().getQueryParameter(), ParameterType.QUERY, operationBuilder);
      DescriptorParameterLoader.loadOverrideParameters(operationAdapterDescriptor.getBaseEndpoint().getOverrides().getUriParameter(), ParameterType.URI, operationBuilder);
      DescriptorParameterLoader.loadOverrideParameters(operationAdapterDescriptor.getBaseEndpoint().getOverrides().getHeader(), ParameterType.HEADER, operationBuilder);

      // Goes to the OverridesBodyDescriptor overload, which returns without doing anything when
      // the overrides carry no body.
      loadBody(operationAdapterDescriptor.getBaseEndpoint().getOverrides().getBody(), operationBuilder);
    }
    List<AuxiliarParameterDescriptor> parameters = operationAdapterDescriptor.getParameters();
    // This must follow loadBody, because the body builder passed here may already hold the
    // override fields added above.
    operationBuilder.parameters(buildParameters(parameters, operationBuilder.getBodyBuilder()));

    // This is null when the descriptor has no response bindings; otherwise it is a list holding at
    // most the single body binding.
    final List<AuxiliarParameterBindingBuilder> responseBindings = buildResponseBindings(operationAdapterDescriptor.getResponseBindings());
    operationBuilder.responseBindings(responseBindings);

    // Only the first BODY binding of the response list is considered. Nothing is forced when there
    // is no such binding.
    getBodyBinding(responseBindings)
        .ifPresent(auxiliarParameterBindingBuilder -> {
          final TypeDefinitionBuilder typeDefinitionBuilder = auxiliarParameterBindingBuilder.getTypeDefinitionBuilder();
          final MediaType mediaType = typeDefinitionBuilder.getMediaType();
          final Supplier<String> rawSchemaSupplier = typeDefinitionBuilder.getRawSchemaSupplier();
          // Without a raw schema supplier the output schema is left alone, and the media type is
          // not applied either, even if one is set.
          if (rawSchemaSupplier != null) {
            operationBuilder.forceOutputTypeSchema(rawSchemaSupplier.get());
            // The response body binding's media type becomes the operation's default output media type
            if (mediaType != null) {
              operationBuilder.setDefaultOutputMediaType(mediaType);
            }
          }
        });

    // An absent sidecar flag is treated as false.
    if (Optional.ofNullable(operationAdapterDescriptor.getSidecarOperation()).orElse(false)) {
      operationBuilder.sidecar();
    }

    // Sample data is loaded last, into the builder's own sample data builder.
    DescriptorSampleDataLoader.loadSampleData(operationAdapterDescriptor.getSampleDataExpressionDescriptor(), operationBuilder.getSampleDataBuilder());
  }

  /**
   * Each field descriptor becomes a new FieldBuilder that is appended to the body's field list,
   * and nothing is merged with fields already present.
   */
  private static void loadBody(OverridesBodyDescriptor body, OperationBuilder operationBuilder) {
    if (body == null) {
      return;
    }
    DescriptorOverrideResolverLoader.loadHttpOverrideResolver(body.getOverrideResolver(), operationBuilder.getBodyBuilder().getHttpOverrideResolverBuilder());
    for (FieldDescriptor fieldDescriptor : body.getFieldDescriptors()) {
      FieldBuilder fieldBuilder = new FieldBuilder(fieldDescriptor.getParamName());
      DescriptorValueProviderLoader.loadValueProvider(fieldDescriptor.getValueProviders(), fieldBuilder.getValueProviderBuilder());
      DescriptorOverrideResolverLoader.loadHttpOverrideResolver(fieldDescriptor.getOverrideResolver(), fieldBuilder.getHttpOverrideResolverBuilder());
      operationBuilder.getBodyBuilder().getFieldBuilders().add(fieldBuilder);
    }
  }

  /**
   * Both paths return a new list. With null bindings the result is a copy of every parameter.
   */
  private static List<ParameterBuilder> filterParametersAlreadyBound(List<ParameterBuilder> parameters, List<AuxiliarParameterBindingBuilder> requestBindings) {
    if (requestBindings == null) {
      return new ArrayList<>(parameters);
    }

    return parameters.stream()
        .filter(parameter -> !isParameterAlreadyBound(parameter, requestBindings))
        .collect(Collectors.toList());
  }

  /**
   * A null parameter throws instead of being skipped, so a null in a base parameter list stops the
   * load of the adapter.
   */
  private static boolean isParameterAlreadyBound(ParameterBuilder parameter, List<AuxiliarParameterBindingBuilder> requestBindings) {
    if (parameter == null) {
      throw new IllegalArgumentException("Parameter can not be null. This is a bug.");
    }
    if (requestBindings == null) {
      return false;
    }

    // Every parameter is checked against every binding, so the cost grows with parameters times
    // bindings.
    return requestBindings.stream()
        .anyMatch(parameterBinding -> {
          return isSameBinding(parameter, parameterBinding);
        });

  }

  /**
   * Returns the first BODY-typed binding in list order, and any later BODY bindings are ignored.
   * In this file it is called with the response bindings.
   */
  private static Optional<AuxiliarParameterBindingBuilder> getBodyBinding(List<AuxiliarParameterBindingBuilder> requestBindings) {
    if (requestBindings == null) {
      return Optional.empty();
    }
    return requestBindings.stream()
        .filter(DescriptorOperationAdapterLoader::isBodyBinding)
        .findFirst();
  }

  /**
   * The binding's name is compared with the parameter's external name, and the parameter types
   * must be equal too.
   */
  private static boolean isSameBinding(ParameterBuilder parameter, AuxiliarParameterBindingBuilder parameterBinding) {
    return parameter.getParameterType().equals(parameterBinding.getParameterType()) && parameter.getExternalName()
        .equals(parameterBinding.getName());
  }

  private static boolean isBodyBinding(AuxiliarParameterBindingBuilder parameterBinding) {
    return parameterBinding.getParameterType().equals(ParameterType.BODY);
  }

  /**
   * A null descriptor yields a null resolver, which is still passed to muleOutputResolver.
   */
  private static String buildMuleOutputResolver(AuxiliarParameterResponseBindingsDescriptor parameterBindings) {
    if (parameterBindings == null) {
      return null;
    }

    return parameterBindings.getMuleOutputResolver();
  }

  /**
   * Only the body binding is read. The list is empty, not null, when the descriptor exists but has
   * no body binding.
   */
  private static List<AuxiliarParameterBindingBuilder> buildResponseBindings(AuxiliarParameterResponseBindingsDescriptor parameterBindings) {
    if (parameterBindings == null) {
      return null;
    }
    List<AuxiliarParameterBindingBuilder> parameterBindingList = new LinkedList<>();

    if (parameterBindings.getBodyBinding() != null) {
      parameterBindingList.add(buildBodyBinding(parameterBindings.getBodyBinding()));
    }

    return parameterBindingList;
  }

  /**
   * Entries are added in a fixed order: URI, query, header and explicit body bindings, then the
   * weave expression. Each absent group is skipped. For example, one URI binding plus a weave
   * expression gives two entries, and the last one is a BODY binding.
   */
  private static List<AuxiliarParameterBindingBuilder> buildRequestBindings(AuxiliarParameterRequestBindingsDescriptor parameterBindings) {
    if (parameterBindings == null) {
      return null;
    }

    List<AuxiliarParameterBindingBuilder> parameterBindingList = new LinkedList<>();

    if (parameterBindings.getUriParameters() != null) {
      for (AuxiliarParameterBindingDescriptor uriParam : parameterBindings.getUriParameters()) {
        parameterBindingList.add(buildParameterBinding(uriParam, ParameterType.URI));
      }
    }

    if (parameterBindings.getQueryParameters() != null) {
      for (AuxiliarParameterBindingDescriptor queryParam : parameterBindings.getQueryParameters()) {
        parameterBindingList.add(buildParameterBinding(queryParam, ParameterType.QUERY));
      }
    }

    if (parameterBindings.getHeaders() != null) {
      for (AuxiliarParameterBindingDescriptor header : parameterBindings.getHeaders()) {
        parameterBindingList.add(buildParameterBinding(header, ParameterType.HEADER));
      }
    }

    if (parameterBindings.getBodyBindings() != null) {
      for (AuxiliarParameterBindingDescriptor body : parameterBindings.getBodyBindings()) {
        parameterBindingList.add(buildParameterBinding(body, ParameterType.BODY));
      }
    }

    // A weave expression adds one more BODY binding after any explicit body bindings, so a request
    // list can hold several BODY entries.
    String requestBodyExpression = parameterBindings.getWeaveExpression();
    if (requestBodyExpression != null) {
      parameterBindingList.add(buildBodyParameterBinding(requestBodyExpression));
    }

    return parameterBindingList;
  }

  private static AuxiliarParameterBindingBuilder buildBodyParameterBinding(String value) {
    // The binding is named after the BODY type's own name and carries only the expression as its
    // value, with no schema, ignored flag or override resolver.
    AuxiliarParameterBindingBuilder auxiliarParameterBindingBuilder = new AuxiliarParameterBindingBuilder(ParameterType.BODY.getName(), ParameterType.BODY);
    auxiliarParameterBindingBuilder.value(value);

    return auxiliarParameterBindingBuilder;
  }

  /**
   * The value is always copied. A type schema is attached only when its content is non-blank, and
   * the media type is null when the content type is empty.
   */
  private static AuxiliarParameterBindingBuilder buildBodyBinding(AuxiliarBodyBindingDescriptor descriptor) {
    AuxiliarParameterBindingBuilder auxiliarParameterBindingBuilder = new AuxiliarParameterBindingBuilder(ParameterType.BODY.getName(), ParameterType.BODY);
    auxiliarParameterBindingBuilder.value(descriptor.getValue());
    if ( descriptor.getTypeSchema() != null ) {
      final String schemaType = descriptor.getTypeSchema().getContent();
      if (StringUtils.isNotBlank(schemaType)) {
        final TypeDefinitionBuilder typeDefinitionBuilder = auxiliarParameterBindingBuilder.getTypeDefinitionBuilder();
        // The supplier reads the descriptor's schema content again each time it is called, rather
        // than using the schemaType string read above.
        typeDefinitionBuilder.object().typeSchema(() -> descriptor.getTypeSchema().getContent());
        typeDefinitionBuilder.mediaType(loadMediaType(descriptor.getContentType()));
      }
    }

    // This runs whether or not a schema was attached.
    DescriptorOverrideResolverLoader.loadHttpOverrideResolver(descriptor.getOverrideResolver(), auxiliarParameterBindingBuilder.getHttpOverrideResolverBuilder());

    // Unlike the override body fields, these fields get only an override resolver and no value
    // provider.
    for (AuxiliarBodyFieldDescriptor fieldDescriptor : descriptor.getAuxiliarBodyField()) {
      FieldBuilder fieldBuilder = new FieldBuilder(fieldDescriptor.getParamName());
      DescriptorOverrideResolverLoader.loadHttpOverrideResolver(fieldDescriptor.getOverrideResolver(), fieldBuilder.getHttpOverrideResolverBuilder());
      auxiliarParameterBindingBuilder.getFieldBuilders().add(fieldBuilder);
    }

    return auxiliarParameterBindingBuilder;
  }

  private static AuxiliarParameterBindingBuilder buildParameterBinding(AuxiliarParameterBindingDescriptor descriptor, ParameterType parameterType) {
    AuxiliarParameterBindingBuilder auxiliarParameterBindingBuilder = new AuxiliarParameterBindingBuilder(descriptor.getName(), parameterType);
    auxiliarParameterBindingBuilder.value(descriptor.getValue());
    // The ignored flag is copied as read from the descriptor.
    auxiliarParameterBindingBuilder.ignored(descriptor.getIgnored());
    if ( descriptor.getInputType() != null ) {
      final String schemaType = descriptor.getInputType().getContent();
      if (StringUtils.isNotBlank(schemaType)) {
        // As with body bindings, a schema and media type are set only when the input type content
        // is non-blank.
        final TypeDefinitionBuilder typeDefinitionBuilder = auxiliarParameterBindingBuilder.getTypeDefinitionBuilder();
        typeDefinitionBuilder.object().typeSchema(() -> descriptor.getInputType().getContent());
        typeDefinitionBuilder.mediaType(loadMediaType(descriptor.getContentType()));
      }
    }

    return auxiliarParameterBindingBuilder;
  }

  /**
   * A null descriptor list yields an empty list, not null, unlike the binding builders.
   */
  private static List<AuxiliarParameterBuilder> buildParameters(List<AuxiliarParameterDescriptor> parameterDescriptors, BodyBuilder bodyBuilder) {
    List<AuxiliarParameterBuilder> parameters = new LinkedList<>();

    if (parameterDescriptors != null) {
      for (AuxiliarParameterDescriptor parameterDescriptor : parameterDescriptors) {
        parameters.add(buildParameter(parameterDescriptor, bodyBuilder));
      }
    }

    return parameters;
  }

  private static AuxiliarParameterBuilder buildParameter(AuxiliarParameterDescriptor parameterDescriptor, BodyBuilder bodyBuilder) {
    AuxiliarParameterBuilder auxiliarParameterBuilder = new AuxiliarParameterBuilder(parameterDescriptor.getName());

    auxiliarParameterBuilder.displayName(parameterDescriptor.getDisplayName())
        .description(parameterDescriptor.getDescription())
        .muleAlias(parameterDescriptor.getMuleAlias())
        .muleMetadataKeyId(parameterDescriptor.getMuleMetadataKeyId())
        .muleTypeResolver(parameterDescriptor.getMuleTypeResolver())
        .muleContent(parameterDescriptor.getMuleContent())
        .required(parameterDescriptor.isRequired());

    // A declared data type takes precedence. When it is present, the input type and the content
    // type are not read at all.
    DataTypeDescriptor dataType = parameterDescriptor.getDataType();
    if (dataType != null) {
      ParameterDataType parameterDataType = ParameterDataType.forName(dataType.getName());
      auxiliarParameterBuilder.dataType(parameterDataType);
    } else {
      final TypeDefinitionBuilder typeDefinitionBuilder = auxiliarParameterBuilder.getTypeDefinitionBuilder();
      if (parameterDescriptor.getInputType() != null && StringUtils.isNotBlank(parameterDescriptor.getInputType().getContent())) {
        typeDefinitionBuilder.object().typeSchema(() -> parameterDescriptor.getInputType().getContent());
      }
      // The media type is set even when no schema was attached, and it may be null.
      typeDefinitionBuilder.mediaType(loadMediaType(parameterDescriptor.getContentType()));
    }

    DescriptorValueProviderLoader.loadValueProvider(parameterDescriptor.getValueProvider(), auxiliarParameterBuilder.getValueProviderExpressionBuilder());
    // Goes to the List overload, which adds value-provider-only fields to the auxiliary parameter.
    loadBody(parameterDescriptor.getFieldDescriptors(), auxiliarParameterBuilder);

    return auxiliarParameterBuilder;
  }

  /**
   * These fields get value providers only and no override resolvers, unlike the override body
   * fields.
   */
  private static void loadBody(List<FieldDescriptor> fieldDescriptors, AuxiliarParameterBuilder auxiliarParameterBuilder) {
    for (FieldDescriptor fieldDescriptor : fieldDescriptors) {
      FieldBuilder fieldBuilder = new FieldBuilder(fieldDescriptor.getParamName());
      DescriptorValueProviderLoader.loadValueProvider(fieldDescriptor.getValueProviders(), fieldBuilder.getValueProviderBuilder());
      auxiliarParameterBuilder.getFieldBuilders().add(fieldBuilder);
    }
  }

  /**
   * Null or empty input gives null. A whitespace-only or malformed string reaches
   * MediaType.valueOf, which throws IllegalArgumentException when it cannot parse the value.
   */
  private static MediaType loadMediaType(String contentType) {
    return StringUtils.isEmpty(contentType) ? null : MediaType.valueOf(contentType);
  }

}
