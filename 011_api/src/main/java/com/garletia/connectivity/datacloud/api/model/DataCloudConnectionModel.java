/*
 * Ties a Data Cloud connection provider to optional rate-limit settings and a display name, plus
 * the model reference kept by the Model base class. Instances come from the nested Builder, whose
 * createInstance insists on a provider and passes the other values through. When no name is given,
 * the provider's own name is used instead.
 */
package com.garletia.connectivity.datacloud.api.model;

import com.garletia.connectivity.linkweave.api.model.Model;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import lombok.Getter;

import org.jspecify.annotations.Nullable;

public class DataCloudConnectionModel extends Model {

    @Getter
    private DataCloudConnectionProviderModel connectionProviderModel;
    @Getter
    @Nullable
    private Map<String, RateLimitConfigurationModel> rateLimitConfigurationModels;
    @Getter
    private final String name;

    public DataCloudConnectionModel(DataCloudConnectionProviderModel connectionProviderModel,
                                    @Nullable Map<String,RateLimitConfigurationModel> rateLimitConfigurationModels,
                                    @Nullable String modelReference,
                                    String name) {
        super(modelReference);
        this.connectionProviderModel = connectionProviderModel;
        this.rateLimitConfigurationModels = rateLimitConfigurationModels;
        // Falls back to the provider's name, so a Builder without withName still yields a name.
        // This dereferences connectionProviderModel, which the Builder has already checked for
        // null.
        this.name = name != null ? name : connectionProviderModel.getName();
    }

    public static class Builder extends com.garletia.connectivity.linkweave.api.model.Model.Builder<DataCloudConnectionModel, Builder> {
        @Nullable
        private DataCloudConnectionProviderModel connectionProviderModel;
        @Nullable
        private Map<String, RateLimitConfigurationModel> rateLimitConfigurationModels;
        private String name;

        public Builder withConnectionProviderModel(DataCloudConnectionProviderModel connectionProviderModel) {
            this.connectionProviderModel = connectionProviderModel;
            return getThis();
        }

        public Builder withRateLimitConfigurationModels(Map<String, RateLimitConfigurationModel> rateLimitConfigurationModels) {
            // Passing null stores an empty HashMap. Never calling this method leaves the field
            // null, so a built model can still carry a null map.
            this.rateLimitConfigurationModels = rateLimitConfigurationModels != null ? rateLimitConfigurationModels : new HashMap<>();
            return getThis();
        }

        public Builder withName(String name) {
            this.name = name;
            return getThis();
        }

        @Override
        protected DataCloudConnectionModel createInstance() {
            // A missing provider fails here with NullPointerException "Connection provider cannot
            // be null"; modelReference is the base builder's field.
            return new DataCloudConnectionModel(
                    Objects.requireNonNull(connectionProviderModel, "Connection provider cannot be null"),
                    rateLimitConfigurationModels,
                    modelReference,
                    name);
        }

        @Override
        protected Builder getThis() {
            return this;
        }
    }
}
