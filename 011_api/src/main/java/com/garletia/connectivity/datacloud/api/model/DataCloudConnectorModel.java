/*
 * Describes a Data Cloud connector and is built through its nested Builder. The with-methods store
 * values, turning string names into ReleaseLevel, ConnectorFrameworkFeature and Config enum
 * constants as they are set. createInstance first runs validate, which gathers every missing or
 * blank required field into one IllegalStateException, and only then hands the values to the
 * private constructor behind non-null checks. withDependencyOn links two entries of the objects
 * map in place, so withObjects must come before it. The built model exposes its values through
 * plain getters that return the stored collections themselves.
 */
package com.garletia.connectivity.datacloud.api.model;

import com.garletia.connectivity.linkweave.api.model.ConnectorModel;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;
import com.salesforce.dataconnectors.api.model.connection.ConnectorFrameworkFeature;
import com.salesforce.dataconnectors.api.model.connection.ReleaseLevel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jspecify.annotations.Nullable;

/*******************************************************************************
 * Connector model for Data Cloud.
 *******************************************************************************/
public class DataCloudConnectorModel extends ConnectorModel implements Serializable {
    /**
     * Every field is final and set once in the private constructor; collection fields keep the
     * instances the Builder passed in, with no copy made here.
     */
    private final String label;
    private final String version;
    private final String vendor;
    @Nullable
    private final String description;
    private final String ingressDescription;
    @Nullable
    private final String egressDescription;
    private final ReleaseLevel releaseLevel;
    private final List<ConnectorFrameworkFeature> features;
    @Nullable
    private final String accessCheck;
    /**
     * Per-feature settings: each ConnectorFrameworkFeature maps to its Config keys and their
     * string values. It is never null after construction because the constructor substitutes an
     * empty map.
     */
    private final Map<ConnectorFrameworkFeature, Map<ConnectorFrameworkFeature.Config,String>> featuresConfig;
    private final Map<String,String> customErrorLabels;
    private final List<DataCloudConnectionModel> connections;
    private final Map<String, DataCloudObjectModel> objects;
    private final Map<String, DataCloudObjectModel> externalCallout;
    /**
     * Free-form settings keyed by name, stored as given and possibly null.
     */
    @Nullable
    private final Map<String, Object> config;
    @Nullable
    private final TestConnectionModel testConnection;
    @Nullable
    private final Map<String, RateLimitConfigurationModel> rateLimitConfigurationModels;

    /**
     * Private, so instances come only from Builder.createInstance; label is passed to the
     * ConnectorModel super constructor and also kept in this class's own field.
     */
    private DataCloudConnectorModel(
            String name,
            String label,
            @Nullable String accessCheck,
            @Nullable String description,
            String ingressDescription,
            @Nullable String egressDescription,
            ReleaseLevel releaseLevel,
            List<ConnectorFrameworkFeature> features,
            String version,
            String vendor,
            @Nullable Map<ConnectorFrameworkFeature,Map<ConnectorFrameworkFeature.Config,String>> featuresConfig,
            @Nullable Map<String,String> customErrorLabels,
            List<DataCloudConnectionModel> connections,
            @Nullable String modelReference,
            Map<String,DataCloudObjectModel> objects,
            Map<String, @Nullable DataCloudObjectModel> externalCallout,
            @Nullable TestConnectionModel testConnection,
            @Nullable Map<String, Object> config,
            @Nullable Map<String, RateLimitConfigurationModel> rateLimitConfigurationModels
    ) {
        super(modelReference, name, label, null);
        this.label = label;
        this.accessCheck = accessCheck;
        this.description = description;
        this.ingressDescription = ingressDescription;
        this.egressDescription = egressDescription;
        this.releaseLevel = releaseLevel;
        this.features = features;
        this.version = version;
        this.vendor = vendor;
        // Null maps become Map.of(), which is unmodifiable, so getFeaturesConfig and
        // getCustomErrorLabels never return null but may return a map that rejects put.
        this.featuresConfig = Objects.requireNonNullElse(featuresConfig, Map.of());
        this.customErrorLabels = Objects.requireNonNullElse(customErrorLabels, Map.of());
        this.connections = connections;
        this.objects = objects;
        this.externalCallout = externalCallout;
        this.testConnection = testConnection;
        this.config = config;
        this.rateLimitConfigurationModels = rateLimitConfigurationModels;
    }

    public String getLabel() {
        return label;
    }

    public Map<String, DataCloudObjectModel> getExternalCallout() {
        return externalCallout;
    }

    @Nullable
    public String getAccessCheck() {
        return accessCheck;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    public String getIngressDescription() {
        return ingressDescription;
    }

    @Nullable
    public String getEgressDescription() {
        return egressDescription;
    }

    public ReleaseLevel getReleaseLevel() {
        return releaseLevel;
    }

    public List<ConnectorFrameworkFeature> getFeatures() {
        return features;
    }

    public String getVersion() {
        return version;
    }

    public String getVendor() {
        return vendor;
    }

    /**
     * Returns the list held by the model, not a copy; when set through withConnections this is the
     * caller's own list, so later changes by either side are shared.
     */
    public List<DataCloudConnectionModel> getConnections() {
        return connections;
    }

    @Nullable
    public TestConnectionModel getTestConnection() {
        return testConnection;
    }

    public Map<String, DataCloudObjectModel> getObjects() {
        return objects;
    }

    public Map<ConnectorFrameworkFeature,Map<ConnectorFrameworkFeature.Config,String>> getFeaturesConfig() {
        return featuresConfig;
    }

    public Map<String,String> getCustomErrorLabels() {
        return customErrorLabels;
    }

    @Nullable
    public Map<String, Object> getConfig() {
        return config;
    }

    @Nullable
    public Map<String, RateLimitConfigurationModel> getRateLimitConfigurationModels() {
        return rateLimitConfigurationModels;
    }

    /**
     * Each call returns a fresh Builder whose only preset value is an empty connections list.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Fields start null and are checked only when createInstance runs, so the with-methods can be
     * called in any order except that withDependencyOn needs withObjects first.
     */
    public static class Builder extends ConnectorModel.Builder<DataCloudConnectorModel, Builder> {

        @Nullable
        private String name;
        @Nullable
        private String label;
        @Nullable
        private String accessCheck;
        @Nullable
        private String description;
        @Nullable
        private String version;
        @Nullable
        private String vendor;
        @Nullable
        private String ingressDescription;
        @Nullable
        private String egressDescription;
        @Nullable
        private ReleaseLevel releaseLevel;
        @Nullable
        private List<ConnectorFrameworkFeature> features;
        @Nullable
        private Map<ConnectorFrameworkFeature,Map<ConnectorFrameworkFeature.Config,String>> featuresConfig;
        @Nullable
        private Map<String,String> customErrorLabels;
        /**
         * Starts as an empty list rather than null, so validate reports the connections error
         * whether nothing was set or an empty list was passed.
         */
        @Nullable
        private List<DataCloudConnectionModel> connections = new ArrayList<>();
        @Nullable
        private TestConnectionModel testConnection;
        @Nullable
        private Map<String, DataCloudObjectModel> objects;
        @Nullable
        private Map<String, RateLimitConfigurationModel> rateLimitConfigurationModels;
        @Nullable
        private Map<String, DataCloudObjectModel> externalCallout;
        @Nullable
        private Map<String, Object> config;

        @Override
        public Builder withName(String name) {
            this.name = name;
            return getThis();
        }

        public Builder withLabel(String label) {
            this.label = label;
            return getThis();
        }

        public Builder withAccessCheck(@Nullable String accessCheck) {
            this.accessCheck = accessCheck;
            return getThis();
        }

        public Builder withDescription(@Nullable String description) {
            this.description = description;
            return getThis();
        }

        public Builder withIngressDescription(String ingressDescription) {
            this.ingressDescription = ingressDescription;
            return getThis();
        }

        public Builder withEgressDescription(@Nullable String egressDescription) {
            this.egressDescription = egressDescription;
            return getThis();
        }

        public Builder withReleaseLevel(String releaseLevel) {
            // ReleaseLevel.valueOf matches the constant name exactly, including case. An unknown
            // name throws IllegalArgumentException and null throws NullPointerException at this
            // call, not at build time.
            this.releaseLevel = ReleaseLevel.valueOf(releaseLevel);
            return getThis();
        }

        public Builder withFeatures(List<String> features) {
            // Each string becomes a ConnectorFrameworkFeature through valueOf, in input order. One
            // unknown name throws IllegalArgumentException and leaves the earlier features list in
            // place, since the field is assigned only after the loop.
            List<ConnectorFrameworkFeature> ff = new ArrayList<>();
            features.forEach(feature -> ff.add(ConnectorFrameworkFeature.valueOf(feature)));
            this.features = ff;
            return getThis();
        }

        public Builder withVersion(String version) {
            this.version = version;
            return getThis();
        }

        public Builder withVendor(String vendor) {
            this.vendor = vendor;
            return getThis();
        }

        public Builder withFeatureConfigs(Map<String, Map<String, String>> featuresConfig) {
            // Replaces any earlier featuresConfig outright. The field gets its new map before the
            // loop, so an unknown feature or Config name thrown midway leaves it partly filled.
            // For example, an input with one feature name mapped to two Config names yields one
            // entry whose inner map holds two values.
            this.featuresConfig = new HashMap<>();
            for (Map.Entry<String, Map<String, String>> feature : featuresConfig.entrySet()) {
                Map<String,String> configMap = feature.getValue();
                Map<ConnectorFrameworkFeature.Config,String> configs = new HashMap<>();
                for (Map.Entry<String, String> config : configMap.entrySet()) {
                    configs.put(ConnectorFrameworkFeature.Config.valueOf(config.getKey()), config.getValue());
                }
                this.featuresConfig.put(ConnectorFrameworkFeature.valueOf(feature.getKey()),configs);
            }
            return getThis();
        }

        public Builder withCustomErrorLabels(Map<String,String> customErrorLabels) {
            // Stores the caller's map itself; a null left here is swapped for an empty map by the
            // constructor.
            this.customErrorLabels = customErrorLabels;
            return getThis();
        }

        public Builder withConnections(List<DataCloudConnectionModel> connections) {
            this.connections = connections;
            return getThis();
        }

        public Builder withTestConnection(TestConnectionModel testConnection) {
            this.testConnection = testConnection;
            return getThis();
        }

        public Builder withObjects(Map<String, DataCloudObjectModel> objects) {
            this.objects = objects;
            return getThis();
        }

        public Builder withExternalCallout(Map<String, DataCloudObjectModel> externalCallout) {
            this.externalCallout = externalCallout;
            return getThis();
        }

        public Builder withDependencyOn(String objectName, String dependsOn) {
            // The target is looked up first, so a dependsOn name absent from objects fails with a
            // NullPointerException naming both objects. Calling before withObjects fails with
            // "Call withObjects() first!".
            DataCloudObjectModel dependsOnObjectModel = Objects.requireNonNull(
                    Objects.requireNonNull(objects, "Call withObjects() first!").get(dependsOn),
                    String.format("Object '%s' depends on object '%s', which is not listed as a connector object", objectName, dependsOn)
            );

            // Mutates the DataCloudObjectModel held in the objects map, which is the same map the
            // caller passed to withObjects; objectName must also be a key of that map.
            Objects.requireNonNull(objects, "Call withObjects() first!")
                    .get(objectName)
                    .setDependsOn(dependsOnObjectModel);

            return getThis();
        }

        public Builder withRateLimitConfigurationModels(Map<String, RateLimitConfigurationModel> rateLimitConfigurationModels) {
            this.rateLimitConfigurationModels = rateLimitConfigurationModels;
            return getThis();
        }

        public Builder withConfig(Map<String, Object> config) {
            this.config = config;
            return getThis();
        }

        @Override
        protected Builder getThis() {
            return this;
        }

        @Override
        protected DataCloudConnectorModel createInstance() {
            // Validation comes before the requireNonNull calls so that all missing required fields
            // are reported together, rather than as a NullPointerException for the first null.
            validate();

            // featuresConfig, customErrorLabels, externalCallout, testConnection, config and
            // rateLimitConfigurationModels pass through unchecked, and the constructor defaults
            // only the first two.
            return new DataCloudConnectorModel(
                    Objects.requireNonNull(name),
                    Objects.requireNonNull(label),
                    accessCheck,
                    description,
                    Objects.requireNonNull(ingressDescription),
                    egressDescription,
                    Objects.requireNonNull(releaseLevel),
                    Objects.requireNonNull(features),
                    Objects.requireNonNull(version),
                    Objects.requireNonNull(vendor),
                    featuresConfig,
                    customErrorLabels,
                    Objects.requireNonNull(connections),
                    modelReference,
                    Objects.requireNonNull(objects),
                    externalCallout,
                    testConnection,
                    config,
                    rateLimitConfigurationModels
            );
        }

        private void validate() throws IllegalStateException {
            // Collects one line per failed rule instead of stopping at the first, then throws once
            // at the end if any line was added.
            StringBuilder messages = new StringBuilder();

            requireNotBlank(name, "Name", messages);
            requireNotBlank(label, "Label", messages);

            requireNotBlank(version, "Version", messages);
            if (releaseLevel == null) {
                messages.append("ReleaseLevel is required\n");
            }

            requireNotBlank(ingressDescription, "Ingress Description", messages);
            requireNotBlank(vendor, "Vendor", messages);
            if (connections == null || connections.isEmpty()) {
                messages.append("At least one Connection Definition is required\n");
            }

            // A test connection must exist at least at one level: globally, on some connection
            // provider, or on some object. Example: the global one is null but one provider has a
            // non-empty testConnections map, so the provider check returns false and nothing is
            // appended.
            if (testConnection == null && missingTestConnectionInConnectionProviders() && missingTestConnectionInConnectionObjects()) {
                messages.append("Test Connection Model is required at global, connection or object level\n");
            }

            // modelReference comes from the ConnectorModel.Builder base class and is checked for
            // blankness like the local string fields.
            requireNotBlank(modelReference, "Model Reference", messages);

            if (objects == null || objects.isEmpty()) {
                messages.append("At least one Object is required\n");
            }

            if (!messages.isEmpty()) {
                throw new IllegalStateException(messages.toString());
            }
        }

        /**
         * Null, empty and whitespace-only values all fail; "  " passed as Name appends "Name is
         * required".
         */
        private static void requireNotBlank(@Nullable String value, String fieldName, StringBuilder messages) {
            if (value == null || value.isBlank()) {
                messages.append(fieldName).append(" is required\n");
            }
        }

        /**
         * True only when objects is non-null and no object has a test connection. An empty map
         * also yields true because allMatch on an empty stream is true, while a null map yields
         * false and is left to the separate objects check.
         */
        private boolean missingTestConnectionInConnectionObjects() {
            return objects != null && objects.values()
                    .stream()
                    .allMatch(object -> object.getTestConnection() == null);
        }

        /**
         * True when no provider has either a single testConnection or a non-empty testConnections
         * map. A null connections list yields false and an empty one yields true. It relies on
         * each connection having a provider, which DataCloudConnectionModel.Builder enforces.
         */
        private boolean missingTestConnectionInConnectionProviders() {
            return connections != null && connections.stream()
                    .allMatch(connection -> {
                        DataCloudConnectionProviderModel provider = connection.getConnectionProviderModel();
                        return provider.getTestConnection() == null
                                && (provider.getTestConnections() == null || provider.getTestConnections().isEmpty());
                    });
        }
    }
}
