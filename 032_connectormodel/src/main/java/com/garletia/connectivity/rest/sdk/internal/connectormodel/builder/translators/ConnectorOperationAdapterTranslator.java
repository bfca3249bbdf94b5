/*
 * Turns each operation adapter in a connector descriptor into a new operation in the connector
 * model, based on an existing endpoint operation. For each adapter, the code looks up the base
 * operation by id and registers a new operation with the same path and method. It then copies the
 * base operation's settings and layers the adapter's own data on top: name, description, request
 * and response bindings, and auxiliary parameters. Base parameters that a request binding already
 * supplies are removed. Body bindings decide whether the input metadata is cleared and whether the
 * output schema is replaced. Base operations must already be in the model builder before the
 * static entry point runs.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.translators;

import static java.lang.String.format;
import static java.util.Optional.ofNullable;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.AuxiliarParameterBindingBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.AuxiliarParameterBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.ConnectorModelBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.OperationBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.ParameterBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.TypeDefinitionBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.generic.ParameterDataType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.AuxiliarParameterBindingDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.AuxiliarParameterBindingsDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.AuxiliarParameterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DataTypeDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationAdapterDescriptor;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;

public class ConnectorOperationAdapterTranslator {

  /**
   * The class holds no fields, so this single shared instance only lets the static entry point
   * reach the private instance methods.
   */
  private static final ConnectorOperationAdapterTranslator INSTANCE = new ConnectorOperationAdapterTranslator();

  public static void translateOperationAdapters(ConnectorDescriptor connectorDescriptor,
                                                ConnectorModelBuilder connectorModelBuilder) {
    INSTANCE._translateOperationAdapters(connectorDescriptor, connectorModelBuilder);
  }

  private void _translateOperationAdapters(ConnectorDescriptor connectorDescriptor, ConnectorModelBuilder connectorModelBuilder) {
    // Adapters are handled in descriptor order. Each new operation is flagged as an adapter, and
    // an adapter cannot serve as a base, so an adapter naming an earlier adapter as its base fails
    // in the lookup below.
    for (OperationAdapterDescriptor operationAdapterDescriptor : connectorDescriptor.getOperationAdapterDescriptors()) {
      buildOperationAdapter(operationAdapterDescriptor, connectorModelBuilder);
    }
  }

  private void buildOperationAdapter(OperationAdapterDescriptor operationAdapterDescriptor,
                                     ConnectorModelBuilder connectorModelBuilder) {
    OperationBuilder baseOperationBuilder = resolveBaseOperationBuilder(operationAdapterDescriptor, connectorModelBuilder);
    // The new operation is registered under the adapter's own operation id but reuses the base
    // operation's path and method, so both call the same endpoint.
    OperationBuilder operationBuilder = connectorModelBuilder.addOperationBuilder(operationAdapterDescriptor.getOperationId(),
                                                                                  baseOperationBuilder.getPath(),
                                                                                  baseOperationBuilder.getMethod());
    buildOperationAdapter(operationBuilder, operationAdapterDescriptor, baseOperationBuilder);
  }

  private OperationBuilder resolveBaseOperationBuilder(OperationAdapterDescriptor operationAdapterDescriptor,
                                                       ConnectorModelBuilder connectorModelBuilder) {
    String baseOperationId = operationAdapterDescriptor.getBaseOperationId();
    // A missing base id fails fast with IllegalArgumentException, before anything is added to the
    // model.
    OperationBuilder operationBuilder =
        connectorModelBuilder.getOperationBuildersByOperationId(baseOperationId)
            .orElseThrow(() -> new IllegalArgumentException(format("Base operation not found %s", baseOperationId)));
    // Only endpoint operations may be a base; an operation built by this class is marked as an
    // adapter and is rejected here.
    if (!operationBuilder.isAdapter()) {
      return operationBuilder;
    }
    throw new IllegalArgumentException(format("Base operation %s is not an endpoint operation.", baseOperationId));
  }

  private void buildOperationAdapter(OperationBuilder operationBuilder, OperationAdapterDescriptor operationAdapterDescriptor,
                                     OperationBuilder prototypeOperation) {
    // The base settings are copied first so the adapter's values below override them. Ignored is
    // reset because the copy may carry over an ignored base.
    operationBuilder.apply(prototypeOperation);
    operationBuilder.ignored(false);
    // A null display name or description keeps the value copied from the base operation.
    ofNullable(operationAdapterDescriptor.getDisplayName()).ifPresent(operationBuilder::displayName);
    ofNullable(operationAdapterDescriptor.getDescription()).ifPresent(operationBuilder::description);

    // This is null when the descriptor has no request bindings. Every later helper treats null as
    // "no bindings" rather than as an empty list.
    List<AuxiliarParameterBindingBuilder> requestBindings =
        buildRequestBindings(operationAdapterDescriptor.getRequestBindings());
    operationBuilder.requestBindings(requestBindings);

    List<AuxiliarParameterBindingBuilder> responseBindings =
        buildResponseBindings(operationAdapterDescriptor.getResponseBindings());
    operationBuilder.responseBindings(responseBindings);

    // Removes base parameters whose value an adapter binding supplies. For example, a QUERY
    // binding named "limit" removes a query parameter whose external name is "limit", so callers
    // no longer have to give it. A URI binding with that name would not match it.
    operationBuilder.uriParameters(filterParametersAlreadyBound(operationBuilder.getUriParameters(), requestBindings));
    operationBuilder.queryParameters(filterParametersAlreadyBound(operationBuilder.getQueryParameters(), requestBindings));
    operationBuilder.headers(filterParametersAlreadyBound(operationBuilder.getHeaders(), requestBindings));

    List<AuxiliarParameterDescriptor> parameters = operationAdapterDescriptor.getParameters();
    // The adapter's parameter list replaces the parameters copied from the base; a null descriptor
    // list gives an empty list.
    operationBuilder.parameters(buildParameters(parameters));

    // When the request body is bound, the base operation's input metadata no longer describes what
    // callers send, so it is cleared.
    getBodyBinding(requestBindings).ifPresent(auxiliarParameterBindingBuilder -> operationBuilder
        .getInputMetadata().clear());

    getBodyBinding(responseBindings).ifPresent(auxiliarParameterBindingBuilder -> {
      TypeDefinitionBuilder typeDefinitionBuilder = auxiliarParameterBindingBuilder.getTypeDefinitionBuilder();
      MediaType mediaType = typeDefinitionBuilder.getMediaType();
      Supplier<String> rawSchemaSupplier = typeDefinitionBuilder.getRawSchemaSupplier();

      // Both a media type and a raw schema are needed. A binding gets them only when its
      // descriptor had a non-blank input type, and the media type can still be null when no
      // content type was given.
      if (mediaType != null && rawSchemaSupplier != null)
        operationBuilder.forceOutputTypeSchema(rawSchemaSupplier.get())
            .setDefaultOutputMediaType(mediaType);
    });

    // Marking the operation as an adapter is done last. It also stops this operation from being
    // used as a base later.
    operationBuilder.adapter();
    // A missing sidecar flag counts as false.
    if (ofNullable(operationAdapterDescriptor.getSidecarOperation()).orElse(false)) {
      operationBuilder.sidecar();
    }
  }

  private List<ParameterBuilder> filterParametersAlreadyBound(List<ParameterBuilder> parameters,
                                                              List<AuxiliarParameterBindingBuilder> requestBindings) {
    // With no bindings, the original list is returned as is rather than a filtered copy.
    if (requestBindings == null)
      return parameters;

    return parameters.stream().filter(parameter -> !isParameterAlreadyBound(parameter, requestBindings))
        .collect(Collectors.toList());
  }

  private boolean isParameterAlreadyBound(ParameterBuilder parameter,
                                          List<AuxiliarParameterBindingBuilder> requestBindings) {
    // A null entry in the base parameter list throws IllegalArgumentException instead of being
    // skipped.
    if (parameter == null)
      throw new IllegalArgumentException();

    if (requestBindings == null)
      return false;

    return requestBindings.stream().anyMatch(parameterBinding -> isSameBinding(parameter, parameterBinding));
  }

  private Optional<AuxiliarParameterBindingBuilder> getBodyBinding(List<AuxiliarParameterBindingBuilder> requestBindings) {
    if (requestBindings == null)
      return Optional.empty();

    // Only the first BODY binding counts. Because of the order bindings are built in, an explicit
    // body binding wins over one made from a body expression.
    return requestBindings.stream().filter(this::isBodyBinding).findFirst();
  }

  private boolean isSameBinding(ParameterBuilder parameter, AuxiliarParameterBindingBuilder parameterBinding) {
    // A parameter is bound only when both its location type and its external name equal the
    // binding's type and name.
    return parameter.getParameterType().equals(parameterBinding.getParameterType())
        && parameter.getExternalName().equals(parameterBinding.getName());
  }

  private boolean isBodyBinding(AuxiliarParameterBindingBuilder parameterBinding) {
    return parameterBinding.getParameterType().equals(ParameterType.BODY);
  }

  private List<AuxiliarParameterBindingBuilder> buildResponseBindings(AuxiliarParameterBindingsDescriptor parameterBindings) {
    // Response bindings are described by the same descriptor shape, so they are built exactly like
    // request bindings.
    return buildRequestBindings(parameterBindings);
  }

  private List<AuxiliarParameterBindingBuilder> buildRequestBindings(AuxiliarParameterBindingsDescriptor parameterBindings) {
    if (parameterBindings == null) {
      return null;
    }

    // Bindings are added in a fixed order: URI, query, header, explicit body, and finally the
    // optional body expression. Each group whose list is null is skipped.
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
    String requestBodyExpression = parameterBindings.getRequestBodyExpression();
    if (requestBodyExpression != null) {
      // The expression becomes an extra BODY binding named after the BODY type, with the
      // expression as its value.
      parameterBindingList.add(buildBodyParameterBinding(requestBodyExpression));
    }
    return parameterBindingList;
  }

  private AuxiliarParameterBindingBuilder buildBodyParameterBinding(String value) {
    AuxiliarParameterBindingBuilder auxiliarParameterBindingBuilder =
        new AuxiliarParameterBindingBuilder(ParameterType.BODY.getName(), ParameterType.BODY);
    auxiliarParameterBindingBuilder.value(value);
    return auxiliarParameterBindingBuilder;
  }

  private AuxiliarParameterBindingBuilder buildParameterBinding(AuxiliarParameterBindingDescriptor descriptor,
                                                                ParameterType parameterType) {

    AuxiliarParameterBindingBuilder auxiliarParameterBindingBuilder =
        new AuxiliarParameterBindingBuilder(descriptor.getName(), parameterType);
    auxiliarParameterBindingBuilder.value(descriptor.getValue());
    String schemaType = descriptor.getInputType();
    // A type definition is set only for a non-blank input type. Without one, the content type is
    // ignored for this binding.
    if (StringUtils.isNotBlank(schemaType)) {
      TypeDefinitionBuilder typeDefinitionBuilder = auxiliarParameterBindingBuilder.getTypeDefinitionBuilder();
      // The schema is passed as a method reference, so the descriptor is read when the schema is
      // requested, not here.
      typeDefinitionBuilder.object().typeSchema(descriptor::getInputType);
      typeDefinitionBuilder.mediaType(loadMediaType(descriptor.getContentType()));
    }

    return auxiliarParameterBindingBuilder;
  }

  private List<AuxiliarParameterBuilder> buildParameters(List<AuxiliarParameterDescriptor> parameterDescriptors) {
    List<AuxiliarParameterBuilder> parameters = new LinkedList<>();
    if (parameterDescriptors != null) {
      for (AuxiliarParameterDescriptor parameterDescriptor : parameterDescriptors) {
        parameters.add(buildParameter(parameterDescriptor));
      }
    }
    return parameters;
  }

  private AuxiliarParameterBuilder buildParameter(AuxiliarParameterDescriptor parameterDescriptor) {

    AuxiliarParameterBuilder auxiliarParameterBuilder =
        new AuxiliarParameterBuilder(parameterDescriptor.getName());
    auxiliarParameterBuilder
        .displayName(parameterDescriptor.getDisplayName())
        .description(parameterDescriptor.getDescription())
        .required(parameterDescriptor.isRequired());

    DataTypeDescriptor dataType = parameterDescriptor.getDataType();
    if (dataType != null) {
      // A declared data type takes priority; when it is set, the input type and content type are
      // ignored.
      ParameterDataType parameterDataType = ParameterDataType.forName(dataType.getName());
      auxiliarParameterBuilder.dataType(parameterDataType);
    } else {
      TypeDefinitionBuilder typeDefinitionBuilder = auxiliarParameterBuilder.getTypeDefinitionBuilder();
      if (StringUtils.isNotBlank(parameterDescriptor.getInputType())) {
        typeDefinitionBuilder.object().typeSchema(parameterDescriptor::getInputType);
      }
      // Unlike a binding, the media type is set even when no input type is given. It stays null
      // when the content type is empty or null.
      typeDefinitionBuilder.mediaType(loadMediaType(parameterDescriptor.getContentType()));
    }

    return auxiliarParameterBuilder;
  }

  private static MediaType loadMediaType(String contentType) {
    // A null or empty content type gives null. Any other value, such as "application/json", is
    // parsed by MediaType.valueOf.
    return StringUtils.isEmpty(contentType) ? null : javax.ws.rs.core.MediaType.valueOf(contentType);
  }
}
