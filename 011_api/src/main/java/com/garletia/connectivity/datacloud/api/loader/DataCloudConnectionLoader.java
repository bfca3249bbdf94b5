/*
 * Builds a Data Cloud connection model from a DataWeave object: it names the connection, loads its
 * provider through the provider loader and loads each entry of the optional rateLimiterConfigs
 * object through the rate-limiter loader. Each batch of rate-limit models goes both into the
 * builder and into a map held by this loader that grows with every call, so a caller can read all
 * of them after its connections are loaded.
 */
package com.garletia.connectivity.datacloud.api.loader;

import com.garletia.connectivity.datacloud.api.model.DataCloudConnectionModel;
import com.garletia.connectivity.datacloud.api.model.DataCloudConnectionModel.Builder;
import com.garletia.connectivity.datacloud.api.model.RateLimitConfigurationModel;
import com.garletia.connectivity.linkweave.api.DataWeaveObjectReference;
import com.garletia.connectivity.linkweave.api.loader.ModelLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.Getter;

import org.jspecify.annotations.Nullable;

/**
 * Loader for the Data Cloud connection configuration
 */
public class DataCloudConnectionLoader extends ModelLoader<DataCloudConnectionModel, Builder, DataWeaveObjectReference> {
	private final DataCloudConnectionProviderLoader dataCloudConnectionProviderLoader;
	private final DataCloudRateLimiterConfigurationLoader dataCloudRateLimiterConfigurationLoader;
	/**
	 * Keyed by rate-limit id, filled across every configureBuilder call and never cleared; the
	 * Lombok getter hands out this same map, so callers that add to it change this loader's state.
	 */
	@Getter
	private Map<String, RateLimitConfigurationModel> rateLimitConfigurationModels;
	
	public DataCloudConnectionLoader(DataCloudConnectionProviderLoader dataCloudConnectionProviderLoader, DataCloudRateLimiterConfigurationLoader dataCloudRateLimiterConfigurationLoader) {
		this.dataCloudConnectionProviderLoader = dataCloudConnectionProviderLoader;
		this.dataCloudRateLimiterConfigurationLoader = dataCloudRateLimiterConfigurationLoader;
		this.rateLimitConfigurationModels = new HashMap<String, RateLimitConfigurationModel>();
	}

	@Override
	protected Builder createBuilder() {
		return new Builder();
	}

	@Override
	protected Builder configureBuilder(Builder builder, DataWeaveObjectReference dwObject, @Nullable String name) {
		// Without an explicit name the object's path becomes the connection name, and that same
		// name is passed to the provider loader.
		String connectionName = name != null ? name : dwObject.getPath();
		// When there is no provider sub-object, the connection object itself is read as the
		// provider.
		builder.withConnectionProviderModel(dataCloudConnectionProviderLoader.loadModel(dwObject.getObjectProperty("provider").orElse(dwObject), connectionName));
		dwObject.getObjectProperty("rateLimiterConfigs").ifPresent(ref -> {
			// Entries are keyed by getId rather than by property key; two configs with the same id
			// make Collectors.toMap throw IllegalStateException.
			Map<String, RateLimitConfigurationModel> configs = ref.properties()
			        .map(p -> dataCloudRateLimiterConfigurationLoader.loadModel(p.getValue().asObjectReference(), p.getKey()))
			        .collect(Collectors.toMap(RateLimitConfigurationModel::getId, Function.identity()));;
			builder.withRateLimitConfigurationModels(configs);
			// A config whose id is already in the map replaces the earlier one.
			rateLimitConfigurationModels.putAll(configs);
		});
		builder.withName(connectionName);
		return builder;
	}
}
