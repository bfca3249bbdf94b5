/*
 * Declares the connector's single configuration on top of the shared REST configuration. Through
 * the extension annotations it binds one operation, PostChainStepNextOperation, and one connection
 * provider, ChainedTwoConnectionProvider.
 */
package com.garletia.connectors.chainedtwo.internal.config;

import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectors.chainedtwo.internal.connection.provider.ChainedTwoConnectionProvider;
import com.garletia.connectors.chainedtwo.internal.operation.PostChainStepNextOperation;

import org.mule.runtime.extension.api.annotation.Configuration;
import org.mule.runtime.extension.api.annotation.Operations;
import org.mule.runtime.extension.api.annotation.connectivity.ConnectionProviders;

@Configuration
@Operations(PostChainStepNextOperation.class)
@ConnectionProviders(ChainedTwoConnectionProvider.class)
public class ChainedTwoConfiguration extends RestConfiguration {
}
