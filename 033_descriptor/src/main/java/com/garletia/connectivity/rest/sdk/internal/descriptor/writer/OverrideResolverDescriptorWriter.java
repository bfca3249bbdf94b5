/*
 * Emits an override resolver as a request block followed by a transformation block, whose value
 * entry holds the transformation script as an expression. The request's path and method are
 * written without an emptiness check, and the method is lower-cased. Its bindings go to
 * HttpRequestDataExpressionBindingDescriptorWriter, which skips them when they are empty. A null
 * descriptor writes nothing.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.writer;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OverrideResolverDescriptor;

import java.io.IOException;

/**
 * Override resolver descriptor writer that writes an OverrideResolverDescriptor to a yaml string. For example:<br>
 * <code>
 * request:
 *      path: /roles
 *      method: post
 * transformation:
 *      value:
 *          expression: "dw expression."
 * </code>
 */
public class OverrideResolverDescriptorWriter extends ElementWriter<OverrideResolverDescriptor> {

    private final OverrideResolverDescriptor descriptor;

    public OverrideResolverDescriptorWriter(OverrideResolverDescriptor descriptor, YamlWriter yamlWriter, WriterOptions options) {
        super(descriptor, yamlWriter, options);
        this.descriptor = descriptor;
    }

    @Override
    public void write() throws IOException {
        if (descriptor == null) {
            return;
        }
        // The descriptor's own location is written before the request block, and the request's
        // location is written inside it.
        writeLocation();
        block("request", () -> {
            writeLocation(descriptor.getRequest().getLocation());
            yamlWriter.addKeyValueLine("path", descriptor.getRequest().getPath())
                    .addKeyValueLine("method", descriptor.getRequest().getMethod().toString().toLowerCase());
            new HttpRequestDataExpressionBindingDescriptorWriter(descriptor.getRequest().getBindings(), yamlWriter, options).write();
        });
        block("transformation", () ->
                block("value", () ->
                        yamlWriter.addKeyValueLine("expression", descriptor.getTransformationScript())));
    }
}
