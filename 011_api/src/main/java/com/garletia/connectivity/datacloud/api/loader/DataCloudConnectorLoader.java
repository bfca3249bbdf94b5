/*
 * Turns a connector's DataWeave object into a connector model by reading its descriptive
 * properties and then delegating to the connection, test-connection and objects loaders. The
 * connections are loaded first and handed to the objects loader before any object is loaded.
 * Dependencies between objects are read from each object's dependsOn entry, and the rate-limit
 * models gathered by the connection and objects loaders are merged into the connector model at the
 * end.
 */
package com.garletia.connectivity.datacloud.api.loader;

import com.garletia.connectivity.datacloud.api.model.DataCloudConnectionModel;
import com.garletia.connectivity.datacloud.api.model.DataCloudConnectorModel;
import com.garletia.connectivity.datacloud.api.model.DataCloudObjectModel;
import com.garletia.connectivity.datacloud.api.model.RateLimitConfigurationModel;
import com.garletia.connectivity.linkweave.api.DataWeaveObjectReference;
import com.garletia.connectivity.linkweave.api.DataWeaveReference;
import com.garletia.connectivity.linkweave.api.loader.ConnectorLoader;
import com.garletia.connectivity.linkweave.api.loader.ModelLoader;
import com.garletia.connectivity.linkweave.api.loader.impl.TestConnectionLoaderImpl;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jspecify.annotations.Nullable;

public class DataCloudConnectorLoader
        extends ConnectorLoader<DataCloudConnectorModel, DataCloudConnectorModel.Builder, DataWeaveObjectReference> {
    
    /**
     * Built as a TestConnectionLoaderImpl by the constructor; used only for the connector-level
     * testConnection entry.
     */
    private final ModelLoader<TestConnectionModel, TestConnectionModel.Builder, DataWeaveObjectReference> testConnectionLoader;
	private final DataCloudConnectionLoader connectionLoader;
    private final DataCloudObjectsLoader objectsLoader;

	public DataCloudConnectorLoader(DataCloudConnectionLoader connectionLoader, TestConnectionLoaderImpl testConnectionLoader, DataCloudObjectsLoader objectsLoader) {
		this.connectionLoader = connectionLoader;
		this.testConnectionLoader = testConnectionLoader;
		this.objectsLoader = objectsLoader;
	}

	@Override
	protected DataCloudConnectorModel.Builder createBuilder() {
		return new DataCloudConnectorModel.Builder();
	}

	/**
	 * The casts trust the raw values of features, customErrorLabels and config to already be a
	 * List of strings or string-keyed Maps; nothing checks them.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected DataCloudConnectorModel.Builder configureBuilder(DataCloudConnectorModel.Builder builder,
			DataWeaveObjectReference connectorObject, @Nullable String name) {
		// Properties read with requireProperty are mandatory; description, egressDescription and
		// accessCheck use getProperty and are set to null when absent.
		builder.withName(connectorObject.requireProperty("name").asString())
		        .withLabel(connectorObject.requireProperty("label").asString())
		        .withDescription(connectorObject.getProperty("description").map(DataWeaveReference::asString).orElse(null))
				.withVendor(connectorObject.requireProperty("vendor").asString())
				.withVersion(connectorObject.requireProperty("version").asString())
				.withIngressDescription(connectorObject.requireProperty("ingressDescription").asString())
				.withEgressDescription(connectorObject.getProperty("egressDescription").map(DataWeaveReference::asString).orElse(null))
				.withReleaseLevel(connectorObject.requireProperty("releaseLevel").asString())
				.withAccessCheck(connectorObject.getProperty("accessCheck").map(DataWeaveReference::asString).orElse(null))
				.withFeatures((List<String>) connectorObject.requireProperty("features").getValue())
				.withModelReference(connectorObject.getPath());
	    // featuresConfig becomes a two-level map, feature name to a map of setting name to string
	    // value; for example {paging: {size: "50"}} yields paging mapped to {size mapped to "50"}.
	    connectorObject.getProperty("featuresConfig").map(DataWeaveReference::asObjectReference).ifPresent( featuresConfigRef -> 
	        builder.withFeatureConfigs(featuresConfigRef.properties().collect(Collectors.toMap(
	            Map.Entry::getKey, f -> f.getValue().asObjectReference().properties().collect(Collectors.toMap(
	                Map.Entry::getKey, c -> c.getValue().asString())))))
	    );
		connectorObject.getProperty("customErrorLabels").map(DataWeaveReference::asObjectReference).ifPresent( customErrorsRef -> 
			builder.withCustomErrorLabels((Map<String, String>) customErrorsRef.getValue())
		);
		connectorObject.getProperty("config").map(DataWeaveReference::asObjectReference).ifPresent( config -> 
			builder.withConfig((Map<String, Object>) config.getValue())
		);
		// With a connections object each property is loaded under its own key; otherwise the
		// required single connection object is loaded under the name default-connection, giving a
		// one-element list.
		List<DataCloudConnectionModel> connections = connectorObject.getObjectProperty("connections")
				.map(connection -> connection.properties().map(p -> connectionLoader.loadModel(p.getValue().asObjectReference(), p.getKey())).toList())
				.orElseGet(() -> Collections.singletonList(connectionLoader.loadModel(connectorObject.requireObjectProperty("connection"), "default-connection")));
		builder.withConnections(connections);
		connectorObject.getObjectProperty("testConnection").ifPresent( tc -> 
            builder.withTestConnection(testConnectionLoader.loadModel(tc, null))
        );
		// Set before the objects below are loaded, so the objects loader has this connector's
		// connections while it builds them.
		objectsLoader.setConnections(connections);
		// Objects are loaded without a name and keyed by their model's getName; two objects with
		// the same name make toMap throw IllegalStateException.
		builder.withObjects(connectorObject.requireObjectProperty("objects").properties()
		        .map(p -> objectsLoader.loadModel(p.getValue().asObjectReference(), null))
				.collect(Collectors.toMap(DataCloudObjectModel::getName, Function.identity())));
		// External callout entries are loaded by the same objects loader and keyed the same way.
		connectorObject.getObjectProperty("externalCallout").ifPresent( externalCallout -> 
		    builder.withExternalCallout(externalCallout.properties()
                .map(p -> objectsLoader.loadModel(p.getValue().asObjectReference(), null))
                .collect(Collectors.toMap(DataCloudObjectModel::getName, Function.identity())))
        );
		// Parse Dependencies:
        connectorObject.requireObjectProperty("objects").properties()
		        .map(p -> p.getValue().asObjectReference())
                .forEach(o -> o.getObjectProperty("dependsOn").ifPresent( d -> {
                    String objectName = o.requireProperty("name").asString();
                    // The target is read from the name entry of the raw map behind
                    // dependsOn.object; without such an entry dependsOn is null.
                    String dependsOn = (String) ((Map<?, ?>) d.requireObjectProperty("object").getValue()).get("name");
                    builder.withDependencyOn(objectName, dependsOn);
                }));
		// This is the connection loader's own map, so putAll changes that loader's state too;
		// where both loaders hold the same id, the objects loader's model wins.
		Map<String, RateLimitConfigurationModel> rateLimitConfigurationModels = connectionLoader.getRateLimitConfigurationModels();
		rateLimitConfigurationModels.putAll(objectsLoader.getRateLimitConfigurationModels());
		builder.withRateLimitConfigurationModels(rateLimitConfigurationModels);
		return builder;
	}
}
