/*
 * Converts API parameter models into connector Parameter and PartParameter objects. Descriptor
 * overrides are matched to a parameter by comparing the descriptor's param name to the model's
 * external name without regard to case. The two list builders differ only in where descriptors
 * come from, an operation or a security scheme. Both skip parameters whose descriptor is ignored,
 * and each new internal name is added to a running collision list, so later parameters are built
 * knowing the earlier ones. Type definitions are delegated to the shared
 * ConnectorTypeDefinitionBuilder, with the media type falling back to the type model's own and
 * then to text/plain.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.builder;

import com.garletia.connectivity.rest.sdk.exception.ModelGenerationException;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.Parameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.PartParameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.valueresolver.ValueResolverReference;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ParameterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.PartDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.SecuritySchemeDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ValueResolverReferenceArgumentDescriptor;
import com.garletia.connectivity.rest.sdk.internal.util.NamingUtil;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIParameterModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APITypeModel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.apache.commons.lang3.StringUtils.isNotBlank;

public class ConnectorParameterBuilder
{

    /**
     * The only state: every type definition this class produces, for plain parameters and parts
     * alike, comes from this builder.
     */
    private final ConnectorTypeDefinitionBuilder typeDefinitionBuilder;

    public ConnectorParameterBuilder(ConnectorTypeDefinitionBuilder connectorTypeDefinitionBuilder)
    {
        this.typeDefinitionBuilder = connectorTypeDefinitionBuilder;
    }

    /**
     * Builds parameters in input order. The collision names are copied first, so the caller's list
     * is never modified, and each built parameter's internal name is appended to the copy.
     * Example: with caller names [a] and models P then Q, P is built against [a] and Q against [a,
     * P's internal name].
     */
    public List<Parameter> buildParameterList(List<APIParameterModel> parametersModel,
            OperationDescriptor operationDescriptor,
            List<String> parameterCollisionInternalNames) throws ModelGenerationException
    {
        final List<Parameter> parameterList = new ArrayList<>();
        final List<String> collisionNames = new LinkedList<>(parameterCollisionInternalNames);
        for (final APIParameterModel parameterModel : parametersModel)
        {
            ParameterDescriptor parameterDescriptor = getParameterDescriptor(parameterModel, operationDescriptor);
            // A missing descriptor is not a skip: the parameter is still built from the model's
            // own name, description and type.
            if (parameterDescriptor != null && parameterDescriptor.isIgnored())
            {
                continue; // Parameter marked to ignored on descriptor, skip
            }
            Parameter parameter = buildParameter(parameterModel, parameterDescriptor, collisionNames);
            parameterList.add(parameter);
            collisionNames.add(parameter.getInternalName());
        }
        return parameterList;
    }

    /**
     * Same loop as the operation variant; only the descriptor lookup differs.
     */
    public List<Parameter> buildParameterList(List<APIParameterModel> parametersModel,
            SecuritySchemeDescriptor securitySchemeDescriptor,
            List<String> parameterCollisionInternalNames) throws ModelGenerationException
    {
        final List<Parameter> parameterList = new ArrayList<>();
        final List<String> collisionNames = new LinkedList<>(parameterCollisionInternalNames);
        for (final APIParameterModel parameterModel : parametersModel)
        {
            ParameterDescriptor parameterDescriptor = getParameterDescriptor(parameterModel, securitySchemeDescriptor);
            if (parameterDescriptor != null && parameterDescriptor.isIgnored())
            {
                continue; // Parameter marked to ignored on descriptor, skip
            }
            Parameter parameter = buildParameter(parameterModel, parameterDescriptor, collisionNames);
            parameterList.add(parameter);
            collisionNames.add(parameter.getInternalName());
        }
        return parameterList;
    }

    /**
     * Returns null when there is no scheme descriptor, when no entry matches, or when the
     * parameter is neither a header nor a query parameter, because the list then stays empty.
     * Blank names are filtered out first, which also keeps null names away from equalsIgnoreCase.
     * Among duplicate names the first match wins.
     */
    private static ParameterDescriptor getParameterDescriptor(final APIParameterModel parameterModel,
            final SecuritySchemeDescriptor securitySchemeDescriptor)
    {
        if (securitySchemeDescriptor == null)
        {
            return null;
        }

        List<ParameterDescriptor> parameterDescriptors = new LinkedList<>();

        if (parameterModel.getParameterType().equals(ParameterType.HEADER)
                && securitySchemeDescriptor.getHeaders() != null)
        {
            parameterDescriptors = securitySchemeDescriptor.getHeaders();
        }

        if (parameterModel.getParameterType().equals(ParameterType.QUERY)
                && securitySchemeDescriptor.getQueryParameters() != null)
        {
            parameterDescriptors = securitySchemeDescriptor.getQueryParameters();
        }

        return parameterDescriptors.stream().filter(x -> isNotBlank(x.getParamName()))
                .filter(x -> x.getParamName().equalsIgnoreCase(parameterModel.getExternalName())).findFirst().orElse(
                        null);
    }

    /**
     * Picks the expects list by parameter type: URI, query or header. A null expects section or
     * any other parameter type leaves the list empty, so the result is null. Matching uses the
     * same case-insensitive, first-match rule as the security scheme variant.
     */
    private static ParameterDescriptor getParameterDescriptor(final APIParameterModel parameterModel,
            final OperationDescriptor operationDescriptor)
    {
        if (operationDescriptor == null)
        {
            return null;
        }
        List<ParameterDescriptor> parameterDescriptors = new LinkedList<>();

        if (operationDescriptor.getExpects() != null)
        {
            if (parameterModel.getParameterType().equals(ParameterType.URI))
            {
                parameterDescriptors = operationDescriptor.getExpects().getUriParameter();
            }
            else if (parameterModel.getParameterType().equals(ParameterType.QUERY))
            {
                parameterDescriptors = operationDescriptor.getExpects().getQueryParameter();
            }
            else if (parameterModel.getParameterType().equals(ParameterType.HEADER))
            {
                parameterDescriptors = operationDescriptor.getExpects().getHeader();
            }
        }
        return parameterDescriptors.stream().filter(x -> isNotBlank(x.getParamName()))
                .filter(x -> x.getParamName().equalsIgnoreCase(parameterModel.getExternalName())).findFirst().orElse(
                        null);
    }

    /**
     * The descriptor wins for display name and description only when its value is not blank.
     * External name, parameter type, required flag, default value and password flag always come
     * from the model. The type definition is requested with no media type, so the fallback in
     * buildParameterTypeDefinition applies.
     */
    public Parameter buildParameter(APIParameterModel apiParameterModel,
            ParameterDescriptor parameterDescriptor,
            List<String> collisionInternalNames) throws ModelGenerationException
    {

        return new Parameter(buildDisplayName(apiParameterModel, parameterDescriptor),
                apiParameterModel.getExternalName(), apiParameterModel.getParameterType(),
                buildParameterTypeDefinition(apiParameterModel.getTypeModel(), null),
                buildDescription(apiParameterModel, parameterDescriptor), apiParameterModel.isRequired(),
                apiParameterModel.getDefaultValue(),
                apiParameterModel.isPassword(), collisionInternalNames,
                buildValueResolverReference(parameterDescriptor));
    }

    /**
     * A reference is made only when the descriptor names a value resolver; otherwise the parameter
     * carries null.
     */
    private ValueResolverReference buildValueResolverReference(ParameterDescriptor parameterDescriptor)
    {
        if (parameterDescriptor != null && parameterDescriptor.getValueResolver() != null)
        {
            return new ValueResolverReference(parameterDescriptor.getValueResolver().getId(),
                    argumentsToMap(parameterDescriptor.getValueResolver().getArguments()));
        }
        else
        {
            return null;
        }
    }

    /**
     * Collectors.toMap throws IllegalStateException when two arguments share a name and
     * NullPointerException when a value is null, so names must be unique and values present.
     */
    private Map<String, String> argumentsToMap(final List<ValueResolverReferenceArgumentDescriptor> arguments)
    {
        return arguments.stream().collect(Collectors.toMap(ValueResolverReferenceArgumentDescriptor::getName,
                ValueResolverReferenceArgumentDescriptor::getValue));
    }

    /**
     * Takes the descriptor's friendly name if it is not blank, else the model's display name. The
     * result goes through NamingUtil.makeNameFriendly unless NamingUtil.isFriendlyName already
     * accepts it, so descriptor names are normalized too.
     */
    private static String buildDisplayName(APIParameterModel apiParameterModel,
            ParameterDescriptor parameterDescriptor)
    {
        String displayName;
        if (parameterDescriptor != null && isNotBlank(parameterDescriptor.getFriendlyName()))
        {
            displayName = parameterDescriptor.getFriendlyName();
        }
        else
        {
            displayName = apiParameterModel.getDisplayName();
        }
        if (!NamingUtil.isFriendlyName(displayName))
        {
            displayName = NamingUtil.makeNameFriendly(displayName);
        }
        return displayName;
    }

    /**
     * A blank descriptor description falls back to the model's, which is returned as is even if it
     * is empty or null.
     */
    private static String buildDescription(APIParameterModel apiParameterModel,
            ParameterDescriptor parameterDescriptor)
    {
        if (parameterDescriptor != null && isNotBlank(parameterDescriptor.getDescription()))
        {
            return parameterDescriptor.getDescription();
        }
        else
        {
            return apiParameterModel.getDescription();
        }
    }

    /**
     * An explicit media type always wins. When it is null, the type model's media type is used,
     * and text/plain when that is null too. Example: a query parameter whose type model has no
     * media type is built as text/plain, while a part whose descriptor says application/json
     * passes that in and skips the fallback.
     */
    private TypeDefinition buildParameterTypeDefinition(APITypeModel typeModel,
            @javax.annotation.Nullable javax.ws.rs.core.MediaType mediaType) throws ModelGenerationException
    {
        if (mediaType == null)
        {
            mediaType = typeModel.getMediaType() != null ? typeModel.getMediaType()
                                                         : javax.ws.rs.core.MediaType.TEXT_PLAIN_TYPE;
        }
        return typeDefinitionBuilder.buildTypeDefinition(typeModel, null, mediaType);
    }

    /**
     * The descriptor's content type, if set, becomes the media type. Its input type, if set,
     * replaces the model's type model entirely; otherwise the model's type is built with that
     * media type or the usual fallback. Unlike buildParameter, the display name is not passed
     * through NamingUtil. The part counts as a file part only when a descriptor exists and says
     * so.
     */
    public PartParameter buildPartParameter(final APIParameterModel apiParameterModel,
            @javax.annotation.Nullable final PartDescriptor partDescriptor) throws ModelGenerationException
    {
        javax.ws.rs.core.MediaType mediaType = null;
        if (partDescriptor != null && isNotBlank(partDescriptor.getContentType()))
        {
            // MediaType.valueOf throws IllegalArgumentException for a string it cannot parse, so a
            // malformed content type stops the build here.
            mediaType = javax.ws.rs.core.MediaType.valueOf(partDescriptor.getContentType());
        }
        TypeDefinition partTypeDefinition;
        if (partDescriptor != null && isNotBlank(partDescriptor.getInputType()))
        {
            // mediaType is still null here when the descriptor sets an input type but no content
            // type, and no text/plain fallback applies on this path.
            partTypeDefinition = typeDefinitionBuilder.buildTypeDefinition(partDescriptor.getInputType(), mediaType);
        }
        else
        {
            partTypeDefinition = buildParameterTypeDefinition(apiParameterModel.getTypeModel(), mediaType);
        }
        return new PartParameter(
                partDescriptor != null && isNotBlank(partDescriptor.getFriendlyName()) ? partDescriptor.getFriendlyName()
                                                                                       : apiParameterModel.getDisplayName(),
                apiParameterModel.getExternalName(), partTypeDefinition,
                partDescriptor != null && isNotBlank(partDescriptor.getDescription()) ? partDescriptor.getDescription()
                                                                                      : apiParameterModel.getDescription(),
                partDescriptor != null && partDescriptor.isFilePart());
    }
}
