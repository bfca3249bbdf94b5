/*
 * Declares the connector's single configuration on top of the shared REST configuration. Through
 * the extension annotations it binds one operation, GetChainStepStepNoOperation, and one
 * connection provider, ChainedOneConnectionProvider.
 */
package com.garletia.connectors.chainedone.internal.config;

import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectors.chainedone.internal.connection.provider.ChainedOneConnectionProvider;
import com.garletia.connectors.chainedone.internal.operation.GetChainStepStepNoOperation;

import org.mule.runtime.extension.api.annotation.Configuration;
import org.mule.runtime.extension.api.annotation.Operations;
import org.mule.runtime.extension.api.annotation.connectivity.ConnectionProviders;

@Configuration
@Operations(GetChainStepStepNoOperation.class)
@ConnectionProviders(ChainedOneConnectionProvider.class)
public class ChainedOneConfiguration extends RestConfiguration {
}
