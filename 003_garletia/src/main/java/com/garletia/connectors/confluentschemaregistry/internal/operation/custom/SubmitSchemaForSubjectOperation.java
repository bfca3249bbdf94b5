/*
 * Registers a schema under a subject the way its parent does, but hands the registry response to a
 * CSRCompletionCallback given at construction. The operation callback is passed along with that
 * response, so the CSR callback can turn the reply into the operation's final output.
 */
package com.garletia.connectors.confluentschemaregistry.internal.operation.custom;

import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectors.confluentschemaregistry.internal.model.callback.CSRCompletionCallback;
import com.garletia.connectors.confluentschemaregistry.internal.operation.RegisterSchemaForSubjectOperation;

import java.io.InputStream;

import org.mule.runtime.extension.api.runtime.process.CompletionCallback;
import org.mule.runtime.extension.api.runtime.streaming.StreamingHelper;

public class SubmitSchemaForSubjectOperation extends RegisterSchemaForSubjectOperation {

    /**
     * Inside doRequest, this.callback means this field, while plain callback is the operation
     * callback parameter.
     */
    private CSRCompletionCallback<InputStream, HttpResponseAttributes> callback;

    public SubmitSchemaForSubjectOperation(CSRCompletionCallback<InputStream, HttpResponseAttributes> callback) {
        this.callback = callback;
    }

    @Override
    protected void doRequest(RestConfiguration config, RestConnection connection, RestRequestBuilder builder, int responseTimeoutMillis, StreamingHelper streamingHelper, CompletionCallback<InputStream, HttpResponseAttributes> callback) {
        try {
            // The registration request is asynchronous; a failed future goes to error and a
            // completed one to success, each along with the operation callback.
            connection.request(builder, responseTimeoutMillis, resolveDefaultResponseMediaType(config), streamingHelper).whenComplete((result, error) -> {
                if (error != null) {
                    this.callback.error(error, callback);
                } else {
                    this.callback.success(result, callback);
                }
            });
        } catch (Throwable t) {
            // An exception raised before the future exists is reported directly to the operation
            // callback, bypassing the CSR callback.
            callback.error(t);
        }
    }

}
