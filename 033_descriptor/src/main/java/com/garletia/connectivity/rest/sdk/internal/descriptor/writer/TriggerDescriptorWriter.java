/*
 * Writes a trigger as a block keyed by its name, in a fixed order: display name, description, base
 * endpoint, parameters, output type, parameter bindings, and then the items, watermark and
 * identity expressions. Lists of parameters and bindings go through one generic writeList helper.
 * It opens a block for a non-empty list and dispatches each element by runtime type to an overload
 * that knows its shape. Expression-valued properties share writeExpressionProperty, which writes a
 * location and nests the expression under a value key. The base endpoint, output type, bindings
 * and empty lists are skipped when absent, while the three expression properties are written on
 * every call.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.writer;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.BaseEndpointDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DataTypeDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElement;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElementLocation;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.MethodPathBaseEndpointDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationIdBaseEndpointDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ParameterBindingDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ParameterBindingsDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.TriggerDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.TriggerParameterDescriptor;

import java.io.IOException;
import java.util.List;
import java.util.Optional;

/**
 * Trigger descriptor writer that writes a TriggerDescriptor instance to a yaml string.
 */
public class TriggerDescriptorWriter extends ElementWriter<TriggerDescriptor> {

    private final TriggerDescriptor triggerDescriptor;

    public TriggerDescriptorWriter(TriggerDescriptor triggerDescriptor,
                                   YamlWriter yamlWriter,
                                   WriterOptions options) {
        super(triggerDescriptor, yamlWriter, options);
        this.triggerDescriptor = triggerDescriptor;
    }

    @Override
    public void write() throws IOException {
        block(triggerDescriptor.getName(), () -> {
            writeLocation();
            yamlWriter.addKeyValueLine("displayName", triggerDescriptor.getDisplayName())
                    .addKeyValueLine("description", triggerDescriptor.getDescription());
            writeBaseEndpointProperty(triggerDescriptor);
            writeParameters(triggerDescriptor);
            // outputType is written from the schema's relative path only when a schema is set;
            // otherwise the key is absent.
            if (triggerDescriptor.getOutputTypeSchema() != null)
                yamlWriter.addKeyValueLine("outputType", triggerDescriptor.getOutputTypeSchema().getRelativePath());
            writeBindings();
            writeItems();
            writeWatermark();
            writeIdentity();
        });
    }

    private void writeParameters(TriggerDescriptor triggerDescriptor) throws IOException {
        writeList(triggerDescriptor.getParameters(), "parameters");
    }

    private void writeBindings() throws IOException {
        // A null bindings descriptor leaves out the binding block; inside the block, each of the
        // three lists is still skipped when null or empty.
        ParameterBindingsDescriptor parameterBindings = triggerDescriptor.getParameterBindings();
        if (parameterBindings != null) {
            block("binding", () -> {
                writeLocation(parameterBindings.getLocation());
                writeList(parameterBindings.getUriParameters(), "uriParameters");
                writeList(parameterBindings.getHeaders(), "headers");
                writeList(parameterBindings.getQueryParameters(), "queryParameters");
            });
        }
    }

    private void writeBaseEndpointProperty(TriggerDescriptor triggerDescriptor) throws IOException {
        BaseEndpointDescriptor baseEndpoint = triggerDescriptor.getBaseEndpoint();

        if (baseEndpoint == null)
            return;

        block("baseEndpoint", () -> {
            writeLocation(baseEndpoint.getLocation());
            // The base endpoint is either a method plus path or an operation id; any other subtype
            // stops writing with an IllegalStateException.
            if (baseEndpoint instanceof MethodPathBaseEndpointDescriptor) {
                keyValue("path", ((MethodPathBaseEndpointDescriptor) baseEndpoint).getPath());
                keyValue("method", ((MethodPathBaseEndpointDescriptor) baseEndpoint).getMethod());
            } else if (baseEndpoint instanceof OperationIdBaseEndpointDescriptor) {
                keyValue("operationId", ((OperationIdBaseEndpointDescriptor) baseEndpoint).getOperationId());
            } else {
                throw new IllegalStateException("baseEndpoint: " + baseEndpoint);
            }
        });
    }

    /**
     * Produces the property key, its location, then a value key with an expression entry. For
     * example, items with the expression payload.items yields items, value and expression nested
     * three levels deep.
     */
    private void writeExpressionProperty(String property, String expression, DescriptorElementLocation descriptorElementLocation) throws IOException {
        block(property, () -> {
            writeLocation(descriptorElementLocation);
            block("value", () -> {
                yamlWriter.addKeyValueLine("expression", expression);
            });
        });
    }

    private void writeItems() throws IOException {
        // Items and identity have no location of their own, so both reuse the trigger's location,
        // while the watermark carries its own.
        writeExpressionProperty("items", triggerDescriptor.getItemsExpression(), triggerDescriptor.getLocation());
    }

    private void writeWatermark() throws IOException {
        writeExpressionProperty("watermark", triggerDescriptor.getWatermark().getValue(), triggerDescriptor.getWatermark().getLocation());
    }

    private void writeIdentity() throws IOException {
        writeExpressionProperty("identity", triggerDescriptor.getIdentityExpression(), triggerDescriptor.getLocation());
    }

    private <T extends DescriptorElement> void writeList(List<T> elements, String key) throws IOException {
        if (elements == null || elements.isEmpty()) {
            return;
        }
        block(key, () -> {
            for (T element : elements) {
                // T erases to DescriptorElement, so this call resolves to the DescriptorElement
                // overload, which then picks the concrete overload by instanceof.
                write(element);
            }
        });
    }

    private void write(DescriptorElement descriptorElement) throws IOException {
        // Only binding and trigger parameter elements are handled; any other element type that
        // reaches writeList fails with an IllegalArgumentException.
        if (descriptorElement instanceof ParameterBindingDescriptor) {
            write((ParameterBindingDescriptor) descriptorElement);
        } else if (descriptorElement instanceof TriggerParameterDescriptor) {
            write((TriggerParameterDescriptor) descriptorElement);
        } else {
            throw new IllegalArgumentException(String.format("Could not write generic element '%s'. This is a bug.", descriptorElement));
        }
    }

    private void write(ParameterBindingDescriptor parameterBindingDescriptor) throws IOException {
        // A binding is written like any expression property, with its name as the key and its
        // value as the expression.
        writeExpressionProperty(
                parameterBindingDescriptor.getName(),
                parameterBindingDescriptor.getValue(),
                parameterBindingDescriptor.getLocation()
        );
    }

    private void write(TriggerParameterDescriptor triggerParameterDescriptor) throws IOException {
        // Type and typeSchema are mapped through Optional, so a missing data type or input type
        // gives null instead of being dereferenced, and that null is what the IfNotEmpty calls
        // receive.
        block(triggerParameterDescriptor.getName(), () ->
                yamlWriter.addKeyValueLine("displayName", triggerParameterDescriptor.getDisplayName())
                        .addKeyValueLineIfNotEmpty("description", triggerParameterDescriptor.getDescription())
                        .addKeyValueLineIfNotEmpty("type", Optional.ofNullable(triggerParameterDescriptor.getDataType()).map(DataTypeDescriptor::getName).orElse(null))
                        .addKeyValueLineIfNotEmpty("typeSchema", Optional.ofNullable(triggerParameterDescriptor.getInputType()).map(p -> p.getRelativePath().toString()).orElse(null))
                        .addKeyValueLineIfNotEmpty("required", triggerParameterDescriptor.isRequired())
        );
    }


}
