/*
 * Builds a new connector loader per create call with fresh sub-loaders. A single
 * TestConnectionLoaderImpl is shared by the provider, objects and connector loaders, and a single
 * rate-limiter configuration loader by the connection and objects loaders, so each create call
 * gets loaders whose accumulated rate-limit maps start empty.
 */
package com.garletia.connectivity.datacloud.api.loader;

import com.garletia.connectivity.datacloud.api.model.DataCloudConnectorModel;
import com.garletia.connectivity.linkweave.api.DataWeaveObjectReference;
import com.garletia.connectivity.linkweave.api.loader.ConnectorLoader;
import com.garletia.connectivity.linkweave.api.loader.LanguageLoaderFactory;
import com.garletia.connectivity.linkweave.api.loader.ModelLoader;
import com.garletia.connectivity.linkweave.api.loader.impl.OperationLoaderImpl;
import com.garletia.connectivity.linkweave.api.loader.impl.TestConnectionLoaderImpl;
import com.garletia.connectivity.linkweave.api.loader.impl.TriggerLoaderImpl;

public class DataCloudModelLoaderFactory implements LanguageLoaderFactory<DataCloudConnectorModel, DataCloudConnectorModel.Builder> {

	@Override
	public ConnectorLoader<DataCloudConnectorModel, DataCloudConnectorModel.Builder, DataWeaveObjectReference> create() {
		TestConnectionLoaderImpl testConnectionLoader = new TestConnectionLoaderImpl();
		// The raw ModelLoader cast lets the implementation pass as the generic ModelLoader type
		// the constructor expects.
		DataCloudConnectionProviderLoader connectionProviderLoader = new DataCloudConnectionProviderLoader((ModelLoader) testConnectionLoader);
		DataCloudRateLimiterConfigurationLoader rateLimiterConfigLoader = new DataCloudRateLimiterConfigurationLoader();
		DataCloudConnectionLoader connectionLoader = new DataCloudConnectionLoader(connectionProviderLoader, rateLimiterConfigLoader);
		DataCloudObjectsLoader objectsLoader = new DataCloudObjectsLoader(
		        new OperationLoaderImpl(), new TriggerLoaderImpl(), rateLimiterConfigLoader, testConnectionLoader);
		// The connector loader drives the other loaders and merges their results into one
		// connector model.
		return new DataCloudConnectorLoader(connectionLoader, testConnectionLoader, objectsLoader);
	}

}
