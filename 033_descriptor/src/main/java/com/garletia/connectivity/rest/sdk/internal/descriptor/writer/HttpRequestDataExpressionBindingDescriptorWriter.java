/*
 * Turns the header, URI parameter and query parameter lists of an HTTP request binding into a
 * nested binding block of the YAML output, and hands each argument to ArgumentDescriptorWriter.
 * write first checks whether there is anything to emit. A null descriptor, or three lists that are
 * each null or empty, produces no binding key at all. Otherwise each non-empty list gets its own
 * sub-block, always in the order headers, uriParameters, queryParameters.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.writer;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.common.ArgumentDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.dataexpressions.HttpRequestDataExpressionBindingDescriptor;

import java.io.IOException;
import java.util.List;

/**
 * The HTTP request data expression binding descriptor writer that writes a binding descriptor instance to a yaml string.
 */
public class HttpRequestDataExpressionBindingDescriptorWriter extends ElementWriter<HttpRequestDataExpressionBindingDescriptor> {

    private final HttpRequestDataExpressionBindingDescriptor bindingDescriptor;

    public HttpRequestDataExpressionBindingDescriptorWriter(HttpRequestDataExpressionBindingDescriptor bindingDescriptor,
                                                            YamlWriter yamlWriter,
                                                            WriterOptions options) {
        super(bindingDescriptor, yamlWriter, options);
        this.bindingDescriptor = bindingDescriptor;
    }


    @Override
    public void write() throws IOException {
        // For example, with empty headers, a uriParameters list holding one entry and null
        // queryParameters, this check passes and only a uriParameters sub-block appears under
        // binding.
        if (bindingDescriptor == null || doesNotHaveArguments()) {
            return;
        }

        block("binding", () -> {
            writeArguments("headers", bindingDescriptor.getHeaders(), yamlWriter);
            writeArguments("uriParameters", bindingDescriptor.getUriParameters(), yamlWriter);
            writeArguments("queryParameters", bindingDescriptor.getQueryParameters(), yamlWriter);
        });
    }

    private boolean doesNotHaveArguments() {
        return (bindingDescriptor.getHeaders() == null || bindingDescriptor.getHeaders().isEmpty()) &&
                (bindingDescriptor.getUriParameters() == null || bindingDescriptor.getUriParameters().isEmpty()) &&
                (bindingDescriptor.getQueryParameters() == null || bindingDescriptor.getQueryParameters().isEmpty());
    }

    private void writeArguments(String name, List<ArgumentDescriptor> arguments, YamlWriter yamlWriter) throws IOException {
        // Skipping here keeps an empty list from opening a key with no children once the outer
        // check has let the binding block through.
        if (arguments == null || arguments.isEmpty()) {
            return;
        }

        block(name, () -> {
            for (ArgumentDescriptor argumentDescriptor : arguments) {
                new ArgumentDescriptorWriter(argumentDescriptor, yamlWriter, options).write();
            }
        });
    }
}
