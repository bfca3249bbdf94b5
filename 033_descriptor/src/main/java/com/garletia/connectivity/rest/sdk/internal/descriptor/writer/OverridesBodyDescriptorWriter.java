/*
 * Writes the overrides attached to a body: a body-level override resolver and then a schema block
 * of per-field overrides. write runs the two steps in that order, so when both are present
 * overrideResolver precedes schema in the output. Each field is keyed by its parameter name and
 * may carry an inline value provider, an override resolver, or both. Each of these is delegated to
 * its own writer, which nests under the field's key.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.writer;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.FieldDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OverridesBodyDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.valueprovider.ValueProviderDefinitionDescriptor;

import java.io.IOException;
import java.util.Objects;

/**
 * Body override descriptor writer that writes to a yaml string an OverridesBodyDescriptor instance. For example:
 * <code>
 *   overrideResolver:
 *      request:
 *        path: /roles
 *        method: post
 *      transformation:
 *        value:
 *          expression: "dw expression."
 *   schema:
 *     parameterX:
 *       valueProvider:
 *         request:
 *           path: "/test"
 *           method: get
 *
 * </code>
 */
public class OverridesBodyDescriptorWriter extends ElementWriter<OverridesBodyDescriptor> {

    private final OverridesBodyDescriptor descriptor;
    /**
     * Key under which each field's inline value provider definition is nested.
     */
    protected final static String VALUE_PROVIDER = "valueProvider";

    public OverridesBodyDescriptorWriter(OverridesBodyDescriptor descriptor, YamlWriter yamlWriter, WriterOptions options) {
        super(descriptor, yamlWriter, options);
        this.descriptor = descriptor;
    }

    @Override
    public void write() throws IOException {
        writeBodyOverrides();
        writeFieldsOverrides();
    }

    private void writeFieldsOverrides() throws IOException {
        // With no field descriptors, whether the list is null or empty, the schema key is left out
        // entirely rather than written empty.
        if (descriptor.getFieldDescriptors() == null || descriptor.getFieldDescriptors().isEmpty()) {
            return;
        }
        block("schema", () -> {
            for (FieldDescriptor fieldDescriptor : descriptor.getFieldDescriptors()) {
                block(fieldDescriptor.getParamName(), () -> {
                    writeLocation(fieldDescriptor.getLocation());
                    ValueProviderDefinitionDescriptor valueProvider = (ValueProviderDefinitionDescriptor) fieldDescriptor.getValueProviders();
                    if (valueProvider != null) {
                        block(VALUE_PROVIDER, () -> {
                            // The kind line is written inside the valueProvider block before the
                            // definition writer adds request, script, items and fqn, so it comes
                            // first in that block.
                            yamlWriter.addKeyValueLine("kind", "inline");
                            new ValueProviderDefinitionDescriptorWriter(valueProvider, yamlWriter, options).write();
                        });
                    }
                    if (!Objects.isNull(fieldDescriptor.getOverrideResolver())) {
                        block("overrideResolver", () ->
                                new OverrideResolverDescriptorWriter(fieldDescriptor.getOverrideResolver(), yamlWriter, options).write());
                    }
                });
            }
        });
    }

    private void writeBodyOverrides() throws IOException {
        // Without a body-level resolver nothing is written here, and only the field overrides, if
        // any, appear.
        if (descriptor.getOverrideResolver() == null) {
            return;
        }
        block("overrideResolver", () ->
                new OverrideResolverDescriptorWriter(descriptor.getOverrideResolver(), yamlWriter, options).write());
    }
}
