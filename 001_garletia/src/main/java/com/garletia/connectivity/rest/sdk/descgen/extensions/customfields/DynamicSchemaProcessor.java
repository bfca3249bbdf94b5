/*
 * Turns the dynamic schemas found on one operation into descriptor rules. Request schemas become
 * one override-body entry on the base endpoint, and response schemas become the body binding of
 * the operation's response bindings. For each schema, the request it calls is looked up in the API
 * model by operationId. Its arguments are checked against that operation and sorted into query,
 * header and URI bindings. Any selection an argument expression makes on the request is recorded
 * in overrideParams. The request and response steps fill that map before process writes it out,
 * and nothing clears it, so each processor serves a single operation.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.customfields;

import com.garletia.connectivity.rest.sdk.descgen.InvalidVendorExtension;
import com.garletia.connectivity.rest.sdk.descgen.Parameter;
import com.garletia.connectivity.rest.sdk.descgen.Utils;
import com.garletia.connectivity.rest.sdk.descgen.extensions.LocationUtils;
import com.garletia.connectivity.rest.sdk.descgen.extensions.common.Argument;
import com.garletia.connectivity.rest.sdk.descgen.extensions.dynamiclist.ParameterLocation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dw.DataWeaveExpressionParser;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.AuxiliarBodyBindingDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.AuxiliarBodyFieldDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.AuxiliarParameterResponseBindingsDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElementLocation;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.FieldDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.HttpMethodDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.MetadataKeyDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationAdapterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OverrideResolverDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OverridesBodyDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OverridesParameterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.WeaveExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.common.ArgumentDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.dataexpressions.HttpRequestDataExpressionBindingDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.dataexpressions.HttpRequestDataExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf.AMFOperationModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

public class DynamicSchemaProcessor {

    // the apiModel is needed for the resolution of the operationId
    private final APIModel apiModel;

    // we accumulate override parameters in here for each location
    private final Map<ParameterLocation, List<OverridesParameterDescriptor>> overrideParams = new HashMap<>();

    public DynamicSchemaProcessor(APIModel apiModel) {
        this.apiModel = apiModel;
    }

    /**
     * Runs the request step first, then the response step, then writes every collected override
     * parameter. Arguments of both request and response schemas feed the map. Each entry is passed
     * to Utils.addOverrideParam together with the parameter location it is keyed by.
     */
    public void process(DynamicSchemas dynamicSchemas, OperationAdapterDescriptor operationAdapterDescriptor) {
        // add override body rule
        processRequest(operationAdapterDescriptor, dynamicSchemas);
        // add auxiliary body rule
        processResponse(operationAdapterDescriptor, dynamicSchemas);
        // add all override parameters rules that were found in the request arguments
        overrideParams.forEach((parameterLocation, overridesParameterDescriptors) -> {
            for (OverridesParameterDescriptor overridesParameterDescriptor : overridesParameterDescriptors) {
                Utils.addOverrideParam(operationAdapterDescriptor.getBaseEndpoint(), parameterLocation, overridesParameterDescriptor);
            }
        });
    }

    /**
     * Returns early when there is neither a whole-body request schema nor any field-level one.
     * Otherwise a single builder collects the body resolver and the field descriptors, and exactly
     * one override body is added to the base endpoint.
     */
    private void processRequest(OperationAdapterDescriptor operationAdapterDescriptor, DynamicSchemas dynamicSchemas) {
        if (!dynamicSchemas.hasRequestToProcess()) {
            return;
        }
        final OverridesBodyDescriptor.Builder requestOverrides = OverridesBodyDescriptor.builder();
        processRequestDynamicSchema(dynamicSchemas, requestOverrides);
        processRequestFieldDynamicSchemas(dynamicSchemas, requestOverrides);
        Utils.addOverrideBody(operationAdapterDescriptor.getBaseEndpoint(), requestOverrides.build());
    }

    private void processRequestDynamicSchema(DynamicSchemas dynamicSchemas,
            OverridesBodyDescriptor.Builder requestOverrides) {
        // The cast assumes every loaded schema is an InlineDynamicSchema, the only DynamicSchema
        // subclass registered with the loader; any other subclass would throw ClassCastException
        // here.
        dynamicSchemas.getRequestDynamicSchema()
                .map(InlineDynamicSchema.class::cast)
                .map(this::createOverrideResolverDescriptor)
                .ifPresent(requestOverrides::setOverrideResolver);
    }

    /**
     * Builds one FieldDescriptor per object property that declares its own schema, named after the
     * property. With no such fields the builder's field descriptors are left unset rather than set
     * to an empty list.
     */
    private void processRequestFieldDynamicSchemas(DynamicSchemas dynamicSchemas,
            OverridesBodyDescriptor.Builder requestOverrides) {
        if (dynamicSchemas.getRequestFields().isEmpty()) {
            return;
        }
        final List<FieldDescriptor> fieldDescriptors = dynamicSchemas.getRequestFields().stream()
                .map(fieldDynamicSchema -> FieldDescriptor.builder()
                        .setParamName(fieldDynamicSchema.fieldName)
                        .setOverrideResolver(createOverrideResolverDescriptor((InlineDynamicSchema) fieldDynamicSchema.dynamicSchema))
                        .build()).collect(Collectors.toList());
        requestOverrides.setFieldDescriptors(fieldDescriptors);
    }

    private void processResponse(OperationAdapterDescriptor operationAdapterDescriptor,
            DynamicSchemas dynamicSchemas) {
        if (!dynamicSchemas.hasResponseToProcess()) {
            return;
        }
        // The auxiliary field list is created only when field schemas exist; otherwise it stays
        // null, and processResponseFieldDynamicSchemas returns before it would append to it.
        final AuxiliarBodyBindingDescriptor.Builder auxiliarBodyBindingDescriptorBuilder = AuxiliarBodyBindingDescriptor.builder()
                .setAuxiliarBodyField(dynamicSchemas.getResponseFields().isEmpty() ? null : new ArrayList<>());
        processResponseDynamicSchema(dynamicSchemas, auxiliarBodyBindingDescriptorBuilder);
        // The descriptor is built before the field step, so field descriptors are appended through
        // getAuxiliarBodyField() on the built object instead of through the builder.
        AuxiliarBodyBindingDescriptor auxiliarBodyBindingDescriptor = auxiliarBodyBindingDescriptorBuilder.build();
        processResponseFieldDynamicSchemas(dynamicSchemas, auxiliarBodyBindingDescriptor);
        // Creates empty response bindings when the operation has none, so the body binding can be
        // set. Existing bindings are kept and only their body binding is set.
        if (operationAdapterDescriptor.getResponseBindings() == null) {
            operationAdapterDescriptor.setResponseBindings(AuxiliarParameterResponseBindingsDescriptor.builder().build());
        }
        operationAdapterDescriptor.getResponseBindings().setBodyBinding(auxiliarBodyBindingDescriptor);
    }

    private void processResponseDynamicSchema(DynamicSchemas dynamicSchemas,
            AuxiliarBodyBindingDescriptor.Builder auxiliarBodyBindingDescriptorBuilder) {
        // When only field-level response schemas exist, there is no whole-body resolver to set.
        if (dynamicSchemas.getResponse() == null) {
            return;
        }
        dynamicSchemas.getResponseDynamicSchema()
                .map(InlineDynamicSchema.class::cast)
                .map(this::createOverrideResolverDescriptor)
                .ifPresent(auxiliarBodyBindingDescriptorBuilder::setOverrideResolver);
    }

    /**
     * Adds one auxiliary field descriptor per response property that has its own schema, keeping
     * the order of getResponseFields.
     */
    private void processResponseFieldDynamicSchemas(DynamicSchemas dynamicSchemas,
            AuxiliarBodyBindingDescriptor auxiliarBodyBindingDescriptor) {
        if (dynamicSchemas.getResponseFields().isEmpty()) {
            return;
        }
        dynamicSchemas.getResponseFields().stream()
                .map(fieldDynamicSchema -> AuxiliarBodyFieldDescriptor.builder()
                        .setParamName(fieldDynamicSchema.fieldName)
                        .setOverrideResolver(createOverrideResolverDescriptor((InlineDynamicSchema) fieldDynamicSchema.dynamicSchema))
                        .build())
                .forEach(auxiliarBodyBindingDescriptor.getAuxiliarBodyField()::add);
    }

    /**
     * Combines the expression text used as the transformation script, the resolved HTTP request
     * and the declaration's location. createRequest can throw InvalidVendorExtension, and as a
     * side effect it adds entries to overrideParams.
     */
    private OverrideResolverDescriptor createOverrideResolverDescriptor(InlineDynamicSchema dynamicSchema) {
        return OverrideResolverDescriptor.builder()
                .setTransformationScript(dynamicSchema.getTransformation().getExpression())
                .setRequest(createRequest(dynamicSchema.getRequest()))
                .setLocation(LocationUtils.toDescriptorElementLocation(dynamicSchema.getLocation())).build();
    }

    /**
     * Resolves the target operation, validates and sorts each argument, and builds a request
     * descriptor from that operation's path and HTTP method.
     */
    private HttpRequestDataExpressionDescriptor createRequest(Request request) {
        final String operationId = request.getOperationId();
        // An unknown operationId fails at the operationId's own location rather than at the
        // location of the whole request.
        final AMFOperationModel amfOperationModel = (AMFOperationModel) apiModel.findOperation(operationId)
                .orElseThrow(() -> new InvalidVendorExtension(String.format("There's no operation with operationId '%s'.", operationId), request.getOperationIdLocation()));

        final List<ArgumentDescriptor> queryParameters = new ArrayList<>();
        final List<ArgumentDescriptor> headers = new ArrayList<>();
        final List<ArgumentDescriptor> uriParameters = new ArrayList<>();

        for (Argument argument : request.getArguments()) {
            final DescriptorElementLocation location = LocationUtils.toDescriptorElementLocation(argument.getLocation());
            // Parameter.resolve gives the argument's name and parameter location. The operation
            // must then declare a parameter of that type and name; otherwise the error names the
            // location in lower case, for example 'query'.
            final Parameter pl = Parameter.resolve(argument.getName(), amfOperationModel, argument.getLocation());
            if (!amfOperationModel.getParameter(pl.parameterLocation.getApiParameterType(), pl.name).isPresent()) {
                throw new InvalidVendorExtension("Operation '" + operationId + "' has no parameter found with name '" + pl.name + "' and location '" + pl.parameterLocation.toString().toLowerCase(Locale.ROOT) + "'.", argument.getLocation());
            }
            ArgumentDescriptor argumentDescriptor = new ArgumentDescriptor(pl.name, new WeaveExpressionDescriptor(argument.getExpression(), location), location);
            List<ArgumentDescriptor> l;
            // Only query, header and path arguments are accepted; any other parameter location
            // throws UnsupportedOperationException.
            switch (pl.parameterLocation) {
                case QUERY:
                    l = queryParameters;
                    break;
                case HEADER:
                    l = headers;
                    break;
                case PATH:
                    l = uriParameters;
                    break;
                default:
                    throw new UnsupportedOperationException(pl.name + " in  " + pl.parameterLocation);
            }
            l.add(argumentDescriptor);

            // Checks the argument expression once per parameter location for selections rooted at
            // 'request' under that location's lower-case name. A selected name becomes a
            // user-defined metadata-key override parameter for that location.
            boolean alreadyFound = false;
            for (ParameterLocation argumentLocation : ParameterLocation.values()) {
                String[] arr = DataWeaveExpressionParser.selectionsFromBinding(argument.getExpression(), "request", Collections.singletonList(argumentLocation.name().toLowerCase(Locale.ROOT)));
                // An argument may hold at most one selection across all locations. Two selections
                // in one location are rejected, and so is one found after another location has
                // already matched: an expression reading one query value and one header value
                // fails when the second location is checked.
                if (arr.length > 1 || (arr.length == 1 && alreadyFound)) {
                    throw new InvalidVendorExtension("More than one metadata key in argument '" + argument.getExpression() + '\'', location);
                }
                if (arr.length != 0) {
                    // Duplicates are not merged, so the same selection appearing in two arguments
                    // is added to the list twice.
                    OverridesParameterDescriptor overridesParam = new OverridesParameterDescriptor(null, arr[0], new MetadataKeyDescriptor("user-defined", DescriptorElementLocation.EMPTY), DescriptorElementLocation.EMPTY);
                    overrideParams.computeIfAbsent(argumentLocation, k -> new ArrayList<>()).add(overridesParam);
                    alreadyFound = true;
                }
            }
        }
        // The method name is upper-cased to match HttpMethodDescriptor constants, so 'get' becomes
        // GET; valueOf throws if no such constant exists.
        return HttpRequestDataExpressionDescriptor.builder()
                .path(amfOperationModel.getPath())
                .method(HttpMethodDescriptor.valueOf(amfOperationModel.getHttpMethod().toUpperCase(Locale.ROOT)))
                .bindings(HttpRequestDataExpressionBindingDescriptor.builder()
                        .queryParameters(queryParameters)
                        .headers(headers)
                        .uriParameters(uriParameters)
                        .build())
                .location(LocationUtils.toDescriptorElementLocation(request.getLocation()))
                .build();
    }

}
