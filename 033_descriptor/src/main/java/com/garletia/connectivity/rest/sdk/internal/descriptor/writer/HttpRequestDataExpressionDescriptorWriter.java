package com.garletia.connectivity.rest.sdk.internal.descriptor.writer;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.dataexpressions.HttpRequestDataExpressionDescriptor;

import java.io.IOException;

/**
 * HTTP Data expression request descriptor writer that writes the yaml string of an HTTP request descriptor. For example:
 * <code>
 *   request:
 *      path: /test
 *      method: get
 *      outputMediaType: application/java
 *      binding:
 *        uriParameters:
 *          user: super
 * </code>
 */
public class HttpRequestDataExpressionDescriptorWriter extends ElementWriter<HttpRequestDataExpressionDescriptor> {

    private final HttpRequestDataExpressionDescriptor request;

    public HttpRequestDataExpressionDescriptorWriter(HttpRequestDataExpressionDescriptor request,
                                                     YamlWriter yamlWriter,
                                                     WriterOptions options) {
        super(request, yamlWriter, options);
        this.request = request;
    }

    @Override
    public void write() throws IOException {
        if (request == null) {
            return;
        }
        // Inside "request" the location comes first, then path, method and outputMediaType (each
        // skipped when empty), then the optional binding block.
        block("request", () -> {
            writeLocation();
            // The method is written in lower case, so GET becomes "get".
            yamlWriter
                    .addKeyValueLineIfNotEmpty("path", request.getPath())
                    .addKeyValueLineIfNotEmpty("method", request.getMethod().toString().toLowerCase())
                    .addKeyValueLineIfNotEmpty("outputMediaType", request.getOutputMediaType());
            // Writes nothing when the bindings are null or hold no arguments.
            new HttpRequestDataExpressionBindingDescriptorWriter(request.getBindings(), yamlWriter, options).write();
        });
    }
}
