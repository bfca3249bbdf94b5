package com.garletia.connectivity.datacloud.internal.retry.adjustment;

import com.garletia.connectivity.datacloud.internal.connection.DataCloudConnection;
import com.garletia.connectivity.datacloud.internal.operation.ExecutionParameters;
import com.garletia.connectivity.datacloud.internal.utils.CustomHandlerMapper;
import com.salesforce.dataconnectors.api.model.input.InputAttributes;

import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

/**
 * Prepares the next attempt by invalidating the current token and running the custom handlers. It
 * then builds a fresh DataCloudConnection from the connection info.
 */
@Slf4j
public class TokenRefreshAdjuster implements ParameterAdjuster {

    @Override
    public ExecutionParameters adjust(ExecutionParameters parameters, AdjustmentContext context) {
        try {
            DataCloudConnection dataCloudConnection = parameters.getConnection();
            dataCloudConnection.invalidateAuthToken();
            Map<String, Object> connectionParams = dataCloudConnection.getInfo();
            // The error handler runs before the regular handler. Both modify these maps in place
            // before the new connection is built from connectionParams. Parameters that are not a
            // map, such as a trigger's next-page data, give the handlers an empty map.
            Map<String, Object> params = parameters.getParameters() instanceof Map<?, ?> currentParams
                    ? (Map<String, Object>) currentParams : new HashMap<>();

            // Apply error handler if specified
            CustomHandlerMapper.getErrorHandlerFunction(parameters.getCustomHandler()).ifPresent(errorHandler -> errorHandler.accept(params));

            // Apply regular handler if specified
            CustomHandlerMapper.getHandlerFunction(parameters.getCustomHandler()).ifPresent(handler -> handler.accept(connectionParams, params));

            InputAttributes inputAttributes = InputAttributes.builder().connectionAttributes(connectionParams).build();
            dataCloudConnection = new DataCloudConnection(dataCloudConnection.getConnectionModel(), inputAttributes);
            return parameters.toBuilder().connection(dataCloudConnection).build();

        } catch (Exception e) {
            // If token refresh fails, return the original parameters
            log.error("Failed to refresh authentication token, using original parameters", e);
            // Any exception, whether from invalidation, the handlers or construction, returns the
            // parameters exactly as passed in and is not propagated.
            return parameters;
        }
    }
}
