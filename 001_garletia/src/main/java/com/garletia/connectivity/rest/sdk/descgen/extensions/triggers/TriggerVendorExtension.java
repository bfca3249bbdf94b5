/*
 * Reads trigger definitions from the API model's extension graph and turns each one into a
 * TriggerDescriptor added to the connector descriptor builder. For each trigger, apply resolves
 * the polling request's operation id to an operation through CreateMetaDescriptor. It then groups
 * the request arguments into path, query and header bindings and builds the trigger's parameter
 * descriptors. A string parameter with an enum gets a schema file written beside the descriptor
 * file, and any other parameter gets a plain data type. The items, watermark and identity
 * expressions come straight from the polling extraction block.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.triggers;

import com.garletia.amf.loader.ExtensionLoader;
import com.garletia.connectivity.rest.sdk.descgen.ConnectorDescriptorBuilder;
import com.garletia.connectivity.rest.sdk.descgen.CreateMetaDescriptor;
import com.garletia.connectivity.rest.sdk.descgen.Parameter;
import com.garletia.connectivity.rest.sdk.descgen.extensions.SchemaWriterUtils;
import com.garletia.connectivity.rest.sdk.descgen.extensions.VendorExtension;
import com.garletia.connectivity.rest.sdk.descgen.extensions.common.Argument;
import com.garletia.connectivity.rest.sdk.descgen.extensions.common.Expression;
import com.garletia.connectivity.rest.sdk.descgen.extensions.dynamiclist.ParameterLocation;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationIdBaseEndpointDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ParameterBindingDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ParameterBindingsDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.SchemeDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.TriggerDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.TriggerParameterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.TriggerWatermarkDescriptor;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIOperationModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf.AMFAPIModel;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static com.garletia.connectivity.rest.sdk.descgen.extensions.LocationUtils.toDescriptorElementLocation;

public class TriggerVendorExtension extends VendorExtension {
    /**
     * Extension types handed to the loader that apply uses to read triggers out of the API graph;
     * the list is fixed when the instance is created.
     */
    private final ExtensionLoader loader = new ExtensionLoader(Arrays.asList(
            Trigger.class,
            TriggerParameter.class,
            TriggerParameterSchema.class,
            TriggerPolling.class,
            TriggerPollingRequest.class,
            TriggerExtraction.class,
            TriggerItem.class,
            Argument.class,
            Expression.class
    ));

    @Override
    public String getDialectUrl() {
        // Resource path of the dialect file kept in this package.
        return "/com/garletia/connectivity/rest/sdk/descgen/extensions/triggers/dialect.yaml";
    }

    @Override
    public void apply(AMFAPIModel apiModel, ConnectorDescriptorBuilder connectorDescriptor, CreateMetaDescriptor cmd) {
        // Each trigger is handled on its own: one descriptor is added per trigger, in the order
        // getTriggers returns them.
        loader.extend(apiModel.graph(), TriggersExtendedRoot.class).getTriggers()
                .forEach(p -> {
                    final TriggerPollingRequest triggerPollingRequest = p.getTriggerPolling().getTriggerPollingRequest();
                    final TriggerExtraction triggerExtraction = p.getTriggerPolling().getTriggerExtraction();
                    final String operationId = triggerPollingRequest.getOperationId();
                    // The resolved operation is needed only to map each argument name to its
                    // parameter and location in getParametersBindingsFromTrigger.
                    final APIOperationModel realOperation = cmd.findRealOperation(operationId, apiModel, triggerPollingRequest.getOperationIdLocation());
                    final Map<ParameterLocation, List<ParameterBindingDescriptor>> allParameters = getParametersBindingsFromTrigger(p, realOperation);

                    connectorDescriptor.addTrigger(TriggerDescriptor.builder()
                            .name(p.getName())
                            .baseEndpoint(new OperationIdBaseEndpointDescriptor(operationId, toDescriptorElementLocation(triggerPollingRequest.getOperationIdLocation())))
                            .displayName(p.getSummary())
                            .description(p.getDescription())
                            .parameters(getParameterDescriptors(p, cmd))
                            .parameterBindings(ParameterBindingsDescriptor.builder()
                                    .uriParameters(allParameters.get(ParameterLocation.PATH))
                                    .queryParameters(allParameters.get(ParameterLocation.QUERY))
                                    .headers(allParameters.get(ParameterLocation.HEADER))
                                    .location(toDescriptorElementLocation(p.getLocation()))
                                    .build())
                            .itemsExpression(triggerExtraction.getItems().getExpression())
                            .watermark(new TriggerWatermarkDescriptor(triggerExtraction.getItem().getWatermark().getExpression(),
                                    null, null))
                            .identityExpression(triggerExtraction.getItem().getIdentity().getExpression())
                            .location(toDescriptorElementLocation(p.getLocation()))
                            .build());
                });
    }

    private static Map<ParameterLocation, List<ParameterBindingDescriptor>> getParametersBindingsFromTrigger(Trigger currentTrigger, APIOperationModel operation) {
        // Only locations with at least one argument get an entry, and an EnumMap keeps its keys in
        // ParameterLocation order.
        Map<ParameterLocation, List<ParameterBindingDescriptor>> m = new EnumMap<>(ParameterLocation.class);
        currentTrigger.getTriggerPolling().getTriggerPollingRequest().getTriggerArguments().forEach(arg -> {
            // The binding takes the name from the resolved parameter, not the argument's own name,
            // and the grouping key from the resolved location.
            Parameter pl = Parameter.resolve(arg.getName(), operation, arg.getLocation());
            ParameterBindingDescriptor parameterBindingDescriptor = ParameterBindingDescriptor.builder()
                    .name(pl.name)
                    .value(arg.getExpression())
                    .locationn(toDescriptorElementLocation(arg.getLocation()))
                    .build();
            // The list for a location is created with its first argument, and later ones are
            // appended in argument order. For example, query args a and b plus header c give QUERY
            // [a, b] and HEADER [c].
            m.computeIfAbsent(pl.parameterLocation, k -> new ArrayList<>()).add(parameterBindingDescriptor);
        });
        return m;
    }

    private static List<TriggerParameterDescriptor> getParameterDescriptors(Trigger currentTrigger, CreateMetaDescriptor cmd) {
        return currentTrigger.getParameters().stream()
                .map(p -> {
                    TriggerParameterDescriptor.Builder triggerParamsDescriptorBuilder = TriggerParameterDescriptor.builder()
                            .name(p.getName())
                            .displayName(p.getDisplayName())
                            .description(p.getDescription())
                            .required(p.isRequired());

                    final TriggerParameterSchema parameterSchema = p.getTriggerParameterSchema();
                    // A generated schema is used only when an enum is present and the type is
                    // STRING; an enum on any other type falls through to the plain data type
                    // branch.
                    if (parameterSchema.getSchemaEnum().isPresent() && parameterSchema.getType() == TriggerParameterSchemaType.STRING) {
                        // The file name comes from the trigger name and the parameter name, and
                        // the relative path is resolved against the directory that holds the
                        // descriptor file.
                        Path schemaRelativePath = SchemaWriterUtils.getSchemaRelativePath(SchemaWriterUtils.getSchemaFileName(currentTrigger.getName(), p.getName()));
                        Path schemaAbsolutePath = SchemaWriterUtils.getSchemaAbsolutePath(cmd.getDescriptorFilePath().getParent(), schemaRelativePath);
                        // Writes the file at once, inside the stream mapping, so a failure here
                        // stops descriptor generation partway through the trigger list.
                        SchemaWriterUtils.writeEnumSchemaFile(schemaAbsolutePath, parameterSchema.getSchemaEnum().get(), p.getDescription());
                        SchemeDescriptor schemeDescriptor = new SchemeDescriptor(schemaAbsolutePath, schemaRelativePath, null);
                        triggerParamsDescriptorBuilder.inputType(schemeDescriptor);
                        // Records the written file with CreateMetaDescriptor alongside the
                        // descriptor that points at it.
                        cmd.addGeneratedSchemaPath(schemaAbsolutePath);
                    } else {
                        // Non-enum schemas map their type directly to a data type descriptor.
                        triggerParamsDescriptorBuilder.dataType(parameterSchema.getType().toDataTypeDescriptor());
                    }
                    return triggerParamsDescriptorBuilder.build();
                })
                .collect(Collectors.toList());


    }
}
