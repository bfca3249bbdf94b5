/*
 * Extends the shared connection provider model with a map of named test connections, kept
 * alongside the single test connection held by the superclass. The nested Builder inherits the
 * common fields from AbstractConnectionBuilder and adds withTestConnections. Its createInstance
 * requires inputType and name and lets every other value be null.
 */
package com.garletia.connectivity.datacloud.api.model;

import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.connection.AuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;

import java.util.Map;
import java.util.Objects;

import lombok.Getter;

import org.jspecify.annotations.Nullable;

public class DataCloudConnectionProviderModel extends ConnectionProviderModel {
    @Nullable
    @Getter
    private Map<String, TestConnectionModel> testConnections;

    /**
     * Protected, so code outside subclasses and the package goes through Builder. Every argument
     * except testConnections is forwarded to ConnectionProviderModel.
     */
    protected DataCloudConnectionProviderModel(TypeModel inputType,
                                               @Nullable TestConnectionModel testConnection,
                                               @Nullable Map<String, TestConnectionModel> testConnections,
                                               @Nullable AuthenticationType authenticationType,
                                               boolean hasExtensions,
                                               String name,
                                               @Nullable String modelReference) {
        super(inputType, testConnection, authenticationType, hasExtensions, name, modelReference);
        this.testConnections = testConnections;
    }

    @Override
    public String toString() {
        // Prints only inputType, so two providers that differ in name or test connections render
        // the same string.
        return "DataCloudConnectionProviderModel{" +
                "inputType='" + inputType + '\'' +
                '}';
    }

    public static class Builder extends ConnectionProviderModel.AbstractConnectionBuilder<DataCloudConnectionProviderModel, Builder> {
        @Nullable
        private Map<String, TestConnectionModel> testConnections;

        @Override
        protected DataCloudConnectionProviderModel createInstance() {
            // requireNonNull uses the bare field names as messages, so a missing value throws
            // NullPointerException with message "inputType" or "name".
            return new DataCloudConnectionProviderModel(
                    Objects.requireNonNull(inputType, "inputType"),
                    testConnection,
                    testConnections,
                    authenticationType,
                    hasExtensions,
                    Objects.requireNonNull(name, "name"),
                    modelReference
            );
        }

        /**
         * Null is stored as is; DataCloudConnectorModel's validation treats a null map and an
         * empty one the same when looking for a test connection.
         */
        public Builder withTestConnections(@Nullable Map<String, TestConnectionModel> testConnections) {
            this.testConnections = testConnections;
            return getThis();
        }

        @Override
        protected Builder getThis() {
            return this;
        }
    }
}
