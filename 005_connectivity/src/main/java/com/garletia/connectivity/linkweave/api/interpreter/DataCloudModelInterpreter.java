/*
 * Runs a connection test by evaluating a model's validate function in the DataWeave engine and
 * turning its result into success or failure. A test model passed by the caller is used first;
 * when it is null and the provider is a BaseConnectionProviderModel, the provider's own test model
 * is used instead.
 */
package com.garletia.connectivity.linkweave.api.interpreter;

import com.garletia.connectivity.linkweave.api.LWLogger;
import com.garletia.connectivity.linkweave.api.model.connection.BaseConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionValidationResult;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;

import java.util.Map;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.runtime.DataWeaveScriptingEngine;

/**
 * ModelInterpreter that runs connection tests through the 'validate' function of a test connection model,
 * falling back to the one defined on the connection provider.
 */
public class DataCloudModelInterpreter extends ModelInterpreter {

    public DataCloudModelInterpreter(DataWeaveScriptingEngine dataWeaveScriptingEngine,
                                     ModelInterpreterConfig modelInterpreterConfig) {
        super(dataWeaveScriptingEngine, modelInterpreterConfig);
    }

    @Override
    public ConnectionValidationResult testConnection(@Nullable TestConnectionModel testConnectionModel,
                                                      Map<String, Object> inputAttributes,
                                                      Connection<?> connection) {
        LWLogger.logInfo(String.format("Executing testConnection for connection provider %s",
                connection.getProvider().getModelReference().orElse("empty")));

        // Only a BaseConnectionProviderModel can supply a fallback model; any other provider
        // requires the caller to pass one.
        if (connection.getProvider() instanceof BaseConnectionProviderModel bcpm) {
            if (testConnectionModel == null) {
                testConnectionModel = bcpm.getTestConnection();
            }
            // Still null after the fallback means neither source defines validate, so this is
            // reported as an IllegalStateException, unlike the argument error below.
            if (testConnectionModel == null) {
                throw new IllegalStateException(String.format(
                        "No 'validate' function found in %s to run a test connection",
                        getModelReference(connection.getProvider())));
            }
        } else if (testConnectionModel == null) {
            throw new IllegalArgumentException(
                    "Test connection model must not be null when connection is of " + connection.getClass());
        }

        // Try-with-resources closes both the call and its result; the bound names inputAttributes,
        // connection and testConnection must match the identifiers in the evaluated expression,
        // and the when supplier builds its description text lazily.
        try (var call = call();
             var result = call.bind("inputAttributes", inputAttributes)
                     .bind("connection", connection)
                     .bind("testConnection", testConnectionModel)
                     .when(() -> "testing connection " + connection.getProvider())
                     .eval("testConnection.validate(inputAttributes,connection)")) {

            // A result without an isValid field throws rather than producing a failure result.
            Boolean isValid = result.selectBoolean("isValid")
                    .orElseThrow(() -> new IllegalStateException(
                            "'validate' function did not specify if the connection is valid"));
            // Only an exact true counts as valid; otherwise the failure carries message and error,
            // either of which is null when the result omits it.
            return Boolean.TRUE.equals(isValid)
                    ? ConnectionValidationResult.success()
                    : ConnectionValidationResult.failure(
                    (String) result.evalToNullableJava("result.message"),
                    (String) result.evalToNullableJava("result.error"));
        }
    }
}
