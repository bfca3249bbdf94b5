/*
 * Turns web API parameter models into connector Parameter and PartParameter objects, letting
 * optional descriptors override or extend what the model declares. The two model-driven
 * buildParameterList overloads walk the models in order. For each one they look up a descriptor
 * whose name matches, taken from either an operation descriptor or a security scheme descriptor,
 * and drop the parameter when that descriptor is flagged ignored. Each kept model goes to
 * buildParameter together with the internal names of the parameters built before it in the same
 * call. A third overload builds parameters purely from descriptors flagged additional. Display
 * names and descriptions prefer descriptor values, and type definitions are delegated to the
 * shared ConnectorTypeDefinitionBuilder.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.builder;

import static com.garletia.connectivity.rest.sdk.internal.webapi.model.type.APIParameterType.HEADER;
import static com.garletia.connectivity.rest.sdk.internal.webapi.model.type.APIParameterType.QUERY;
import static com.garletia.connectivity.rest.sdk.internal.webapi.model.type.APIParameterType.URI;
import static javax.ws.rs.core.MediaType.valueOf;
import static org.apache.commons.lang3.StringUtils.isNotBlank;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.resolver.valueprovider.ConnectorValueProviderBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.Parameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.PartParameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverExpression;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.util.NamingUtil;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.valueprovider.ValueProviderDefinition;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ParameterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.PartDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.SecuritySchemeDescriptor;
import com.garletia.connectivity.rest.sdk.internal.webapi.exception.ModelGenerationException;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIParameterModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.type.APIParameterType;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.type.APITypeModel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nullable;
import javax.ws.rs.core.MediaType;

/**
 * Entry point for building instances of {@link Parameter} from instances {@link APIParameterModel}
 */
public class ConnectorParameterBuilder {

  /**
   * Supplied by the caller and used for both kinds of type definition: full ones built from the
   * model's type, and primitive ones built from a descriptor's data type.
   */
  private final ConnectorTypeDefinitionBuilder typeDefinitionBuilder;
  /**
   * Owned by this instance; it turns a descriptor's value provider into a resolver expression.
   */
  private final ConnectorValueProviderBuilder connectorValueProviderBuilder = new ConnectorValueProviderBuilder();

  public ConnectorParameterBuilder(ConnectorTypeDefinitionBuilder connectorTypeDefinitionBuilder) {
    this.typeDefinitionBuilder = connectorTypeDefinitionBuilder;
  }

  /**
   * Builds a {@code List} of {@link Parameter} from {@link APIParameterModel APIParameterModels},
   * enriches it with {@link ParameterDescriptor} data if applicable.
   *
   * @param parametersModel model of the parameters
   * @param operationDescriptor parameters descriptor
   * @return a {@code List} of {@link Parameter}
   * @throws ModelGenerationException if triggered by
   *                                  {@link #buildParameterTypeDefinition(APITypeModel, MediaType) buildParameterTypeDefinition}
   */
  public List<Parameter> buildParameterList(List<APIParameterModel> parametersModel, OperationDescriptor operationDescriptor)
      throws ModelGenerationException {
    List<Parameter> parameterList = new ArrayList<>();
    // Internal names gathered so far in this call, so each scope is one list: a parameter receives
    // the names of the kept parameters before it, never its own, and an ignored parameter adds
    // nothing.
    List<String> parameterCollisionInternalNames = new ArrayList<>();
    for (APIParameterModel parameterModel : parametersModel) {
      ParameterDescriptor parameterDescriptor = getParameterDescriptor(parameterModel, operationDescriptor);
      // With no matching descriptor the parameter is still built, using model data only; only an
      // explicit ignored flag drops it.
      if (parameterDescriptor != null && parameterDescriptor.isIgnored()) {
        continue;
      }

      Parameter parameter = buildParameter(parameterModel, parameterDescriptor, parameterCollisionInternalNames);
      parameterList.add(parameter);
      // Added after building, so the parameter just created is not part of the collision list it
      // was given.
      parameterCollisionInternalNames.add(parameter.getInternalName());
    }
    return parameterList;
  }

  /**
   * Builds a {@code List} of {@link Parameter} from {@link APIParameterModel APIParameterModels},
   * enriches it with {@link ParameterDescriptor} data if applicable.
   *
   * @param parametersModel model of the parameters
   * @param securitySchemeDescriptor parameters descriptor
   * @return a {@code List} of {@link Parameter}
   * @throws ModelGenerationException if triggered by
   *                                  {@link #buildParameterTypeDefinition(APITypeModel, MediaType) buildParameterTypeDefinition}
   */
  public List<Parameter> buildParameterList(List<APIParameterModel> parametersModel, SecuritySchemeDescriptor securitySchemeDescriptor)
      throws ModelGenerationException {
    List<Parameter> parameterList = new ArrayList<>();
    List<String> parameterCollisionInternalNames = new ArrayList<>();
    for (APIParameterModel parameterModel : parametersModel) {
      // In the security variant only HEADER and QUERY models can find a descriptor; every other
      // type is built without enrichment.
      ParameterDescriptor parameterDescriptor = getParameterDescriptor(parameterModel, securitySchemeDescriptor);
      if (parameterDescriptor != null && parameterDescriptor.isIgnored()) {
        continue;
      }

      Parameter parameter = buildParameter(parameterModel, parameterDescriptor, parameterCollisionInternalNames);
      parameterList.add(parameter);
      // Same ordering as the operation variant: the name is recorded only once the parameter
      // exists.
      parameterCollisionInternalNames.add(parameter.getInternalName());
    }
    return parameterList;
  }

  /**
   * Builds a {@code List} of {@link Parameter} from the additional {@link ParameterDescriptor ParameterDescriptors}.
   *
   * @param parameterDescriptors descriptors of the parameters
   * @param parameterType type of the parameters
   * @return a {@code List} of {@link Parameter}.
   */
  public List<Parameter> buildParameterList(List<ParameterDescriptor> parameterDescriptors, APIParameterType parameterType) {
    List<Parameter> parameterList = new ArrayList<>();
    List<String> parameterCollisionInternalNames = new ArrayList<>();
    for (ParameterDescriptor parameterDescriptor : parameterDescriptors) {
      // Descriptors without the additional flag yield nothing here, although the model-driven
      // overloads can still match them by name, since that lookup does not check the flag.
      if (parameterDescriptor.isAdditional()) {
        Parameter parameter = buildParameter(parameterDescriptor, parameterType, parameterCollisionInternalNames);
        parameterList.add(parameter);
        parameterCollisionInternalNames.add(parameter.getInternalName());
      }
    }
    return parameterList;
  }

  private static ParameterDescriptor getParameterDescriptor(APIParameterModel parameterModel,
                                                            SecuritySchemeDescriptor securitySchemeDescriptor) {
    // No security scheme descriptor means no enrichment for any parameter.
    if (securitySchemeDescriptor == null) {
      return null;
    }
    // The empty default makes URI, PART or SECURITY parameters, or a descriptor whose list is
    // null, resolve to no match instead of failing.
    List<ParameterDescriptor> parameterDescriptors = new LinkedList<>();
    if (parameterModel.getParameterType().equals(HEADER) && securitySchemeDescriptor.getHeaders() != null) {
      parameterDescriptors = securitySchemeDescriptor.getHeaders();
    }
    if (parameterModel.getParameterType().equals(QUERY) && securitySchemeDescriptor.getQueryParameters() != null) {
      parameterDescriptors = securitySchemeDescriptor.getQueryParameters();
    }
    // Blank descriptor names are skipped and the comparison ignores case, so a descriptor named
    // "X-Api-Key" matches a model named "x-api-key"; among duplicates the first one wins.
    return parameterDescriptors.stream().filter(x -> isNotBlank(x.getParamName())).filter(x -> x.getParamName()
        .equalsIgnoreCase(parameterModel.getExternalName())).findFirst().orElse(null);
  }

  private static ParameterDescriptor getParameterDescriptor(APIParameterModel parameterModel,
                                                            OperationDescriptor operationDescriptor) {
    if (operationDescriptor == null) {
      return null;
    }
    List<ParameterDescriptor> parameterDescriptors = new LinkedList<>();
    if (operationDescriptor.getExpects() != null) {
      // The descriptor list is chosen by the model's location; PART and SECURITY types, or a
      // missing expects section, leave the empty default.
      if (parameterModel.getParameterType().equals(URI)) {
        parameterDescriptors = operationDescriptor.getExpects().getUriParameter();
      } else if (parameterModel.getParameterType().equals(QUERY)) {
        parameterDescriptors = operationDescriptor.getExpects().getQueryParameter();
      } else if (parameterModel.getParameterType().equals(HEADER)) {
        parameterDescriptors = operationDescriptor.getExpects().getHeader();
      }
    }
    return parameterDescriptors.stream().filter(x -> isNotBlank(x.getParamName())).filter(x -> x.getParamName()
        .equalsIgnoreCase(parameterModel.getExternalName())).findFirst().orElse(null);
  }

  /**
   * Builds a {@link Parameter} from an {@link APIParameterModel}, enriches it with {@link ParameterDescriptor} data if applicable.
   *
   * @param apiParameterModel parameter model
   * @param parameterDescriptor parameter descriptor
   * @param collisionInternalNames existing parameters internal names
   * @return a parameter
   * @throws ModelGenerationException if triggered by
   *                                  {@link #buildParameterTypeDefinition(APITypeModel, MediaType) buildParameterTypeDefinition}
   */
  public Parameter buildParameter(APIParameterModel apiParameterModel,
                                  @Nullable ParameterDescriptor parameterDescriptor,
                                  List<String> collisionInternalNames)
      throws ModelGenerationException {
    // The type definition gets a null media type, so buildParameterTypeDefinition falls back to
    // the model's media type or text/plain; required, default value and password come only from
    // the model, and the value provider is null when there is no descriptor.
    return new Parameter(buildDisplayName(apiParameterModel, parameterDescriptor),
                         apiParameterModel.getExternalName(),
                         buildParameterType(apiParameterModel.getParameterType()),
                         buildParameterTypeDefinition(apiParameterModel.getTypeModel(), null),
                         buildDescription(apiParameterModel, parameterDescriptor),
                         apiParameterModel.isRequired(),
                         apiParameterModel.getDefaultValue(), apiParameterModel.isPassword(),
                         buildValueProvider(parameterDescriptor), collisionInternalNames);
  }

  private Parameter buildParameter(ParameterDescriptor parameterDescriptor, APIParameterType parameterType,
                                   List<String> collisionNames) {
    // Descriptor-only parameters take their type from the descriptor's primitive data type and are
    // never marked as passwords.
    return new Parameter(parameterDescriptor.getDisplayName(),
                         parameterDescriptor.getParamName(), buildParameterType(parameterType),
                         typeDefinitionBuilder.buildPrimitiveType(parameterDescriptor.getDataType()),
                         parameterDescriptor.getDescription(),
                         parameterDescriptor.getRequired(), parameterDescriptor.getDefaultValue(),
                         false, buildValueProvider(parameterDescriptor), collisionNames);
  }

  private ResolverExpression<ValueProviderDefinition> buildValueProvider(@Nullable ParameterDescriptor parameterDescriptor) {
    // A missing descriptor yields no value provider rather than calling the value provider builder
    // with nothing.
    if (parameterDescriptor == null) {
      return null;
    }
    return connectorValueProviderBuilder.buildValueProvider(parameterDescriptor.getValueProvider());
  }

  /**
   * A one-to-one mapping between the two enums; any other constant throws
   * IllegalArgumentException.
   */
  private ParameterType buildParameterType(APIParameterType parameterType) {
    switch (parameterType) {
      case URI:
        return ParameterType.URI;
      case QUERY:
        return ParameterType.QUERY;
      case HEADER:
        return ParameterType.HEADER;
      case SECURITY:
        return ParameterType.SECURITY;
      case PART:
        return ParameterType.PART;
      default:
        throw new IllegalArgumentException("Parameter type not supported. Should not reach here.");
    }
  }

  private static String buildDisplayName(APIParameterModel apiParameterModel,
                                         @Nullable ParameterDescriptor parameterDescriptor) {
    // A missing descriptor becomes an empty string, which isNotBlank rejects, so the model's names
    // are used instead.
    return buildDisplayName(apiParameterModel, parameterDescriptor != null ? parameterDescriptor.getDisplayName() : "");
  }

  private static String buildDisplayName(APIParameterModel apiParameterModel,
                                         @Nullable PartDescriptor partDescriptor) {
    return buildDisplayName(apiParameterModel, partDescriptor != null ? partDescriptor.getDisplayName() : "");
  }

  /**
   * Precedence is: a non-blank descriptor value, then a non-blank model display name, then the
   * external name. For example, with both blank, an external name is used as is when
   * isFriendlyName accepts it and is passed through makeNameFriendly otherwise.
   */
  private static String buildDisplayName(APIParameterModel apiParameterModel, String descriptorValue) {
    String displayName;
    if (isNotBlank(descriptorValue)) {
      displayName = descriptorValue;
    } else if (isNotBlank(apiParameterModel.getDisplayName())) {
      displayName = apiParameterModel.getDisplayName();
    } else {
      displayName = apiParameterModel.getExternalName();
      if (!NamingUtil.isFriendlyName(displayName)) {
        displayName = NamingUtil.makeNameFriendly(displayName);
      }
    }
    return displayName;
  }

  private static String buildDescription(APIParameterModel apiParameterModel,
                                         @Nullable ParameterDescriptor parameterDescriptor) {
    // A blank descriptor description counts as absent; the fallback is the model's description,
    // which may itself be null or blank.
    if (parameterDescriptor != null && isNotBlank(parameterDescriptor.getDescription())) {
      return parameterDescriptor.getDescription();
    } else {
      return apiParameterModel.getDescription();
    }
  }

  private TypeDefinition buildParameterTypeDefinition(APITypeModel typeModel, @Nullable MediaType mediaType)
      throws ModelGenerationException {
    // An explicit media type, as passed for parts, wins over the model's own type; only when both
    // are null is text/plain used.
    if (mediaType == null) {
      mediaType = typeModel.getMediaType() != null ? typeModel.getMediaType() : MediaType.TEXT_PLAIN_TYPE;
    }
    return typeDefinitionBuilder.buildTypeDefinition(typeModel, null, mediaType);
  }

  /**
   * Builds a {@link PartParameter}.
   *
   * @param apiParameterModel part model
   * @param partDescriptor part descriptor
   * @return a part parameter
   * @throws ModelGenerationException if triggered by
   *                                  {@link #buildParameterTypeDefinition(APITypeModel, MediaType) buildParameterTypeDefinition}
   */
  public PartParameter buildPartParameter(APIParameterModel apiParameterModel, @Nullable PartDescriptor partDescriptor)
      throws ModelGenerationException {
    // Stays null when the descriptor gives no content type, leaving the choice to
    // buildParameterTypeDefinition; MediaType.valueOf throws IllegalArgumentException for a string
    // it cannot parse.
    MediaType mediaType = null;
    if (partDescriptor != null && isNotBlank(partDescriptor.getContentType())) {
      mediaType = valueOf(partDescriptor.getContentType());
    }

    TypeDefinition partTypeDefinition;
    // A descriptor input type replaces the model's type entirely, and is built with the descriptor
    // media type, which may be null here.
    if (partDescriptor != null && isNotBlank(partDescriptor.getInputType())) {
      partTypeDefinition = typeDefinitionBuilder.buildTypeDefinition(partDescriptor.getInputType(), mediaType);
    } else {
      partTypeDefinition = buildParameterTypeDefinition(apiParameterModel.getTypeModel(), mediaType);
    }

    // Without a descriptor the part is never a file part, and its description falls back to the
    // model's.
    return new PartParameter(buildDisplayName(apiParameterModel, partDescriptor),
                             apiParameterModel.getExternalName(),
                             partTypeDefinition,
                             partDescriptor != null && isNotBlank(partDescriptor.getDescription())
                                 ? partDescriptor.getDescription()
                                 : apiParameterModel.getDescription(),
                             partDescriptor != null && partDescriptor.isFilePart());
  }
}
