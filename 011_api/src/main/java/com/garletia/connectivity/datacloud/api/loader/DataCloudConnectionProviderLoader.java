/*
 * Adds an optional testConnections object to the shared connection-provider loading: the base
 * class fills the builder first, then each property of that object is loaded through the
 * test-connection loader held by the base class and stored under its property key.
 */
package com.garletia.connectivity.datacloud.api.loader;

import com.garletia.connectivity.datacloud.api.model.DataCloudConnectionProviderModel;
import com.garletia.connectivity.datacloud.api.model.DataCloudConnectionProviderModel.Builder;
import com.garletia.connectivity.linkweave.api.DataWeaveObjectReference;
import com.garletia.connectivity.linkweave.api.loader.ConnectionProviderLoader;
import com.garletia.connectivity.linkweave.api.loader.ModelLoader;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;

import java.util.Map;
import java.util.stream.Collectors;

import org.jspecify.annotations.Nullable;

public class DataCloudConnectionProviderLoader
		extends ConnectionProviderLoader<DataCloudConnectionProviderModel, Builder> {

	/**
	 * Protected, so it is built inside this package, as the factory does, with the test-connection
	 * loader that the base class keeps.
	 */
	protected DataCloudConnectionProviderLoader(ModelLoader<TestConnectionModel, TestConnectionModel.Builder, DataWeaveObjectReference> testConnectionLoader) {
		super(testConnectionLoader);
	}

	@Override
	public Builder configureBuilder(Builder builder, DataWeaveObjectReference dwObject, @Nullable String name) {
		// The base configuration runs first, and the test connections are added to the builder it
		// returns.
		Builder newBuilder = super.configureBuilder(builder, dwObject, name);
        dwObject.getObjectProperty("testConnections").ifPresent( ref -> {
        	// Each property name becomes both the map key and the name given to the loaded test
        	// connection.
        	Map<String, TestConnectionModel> testConnectionModels = ref.properties()
        		.collect(Collectors.toMap(p -> p.getKey(), p -> testConnectionLoader.loadModel(p.getValue().asObjectReference(), p.getKey())));
        	newBuilder.withTestConnections(testConnectionModels);
        });
        return newBuilder;
	}

	@Override
	protected Builder createBuilder() {
		return new DataCloudConnectionProviderModel.Builder();
	}
}
