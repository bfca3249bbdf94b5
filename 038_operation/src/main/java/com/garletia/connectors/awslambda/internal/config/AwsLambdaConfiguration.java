/*
 * Declares the connector's one configuration. It ties the two listed operations and the single
 * connection provider to it, and it inherits every setting from the REST commons base
 * configuration.
 */
package com.garletia.connectors.awslambda.internal.config;

import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectors.awslambda.internal.connection.provider.AwsLambdaConnectionProvider;
import com.garletia.connectors.awslambda.internal.operation.Get20150331FunctionsByFunctionNameOperation;
import com.garletia.connectors.awslambda.internal.operation.Get20150331FunctionsOperation;

import org.mule.runtime.extension.api.annotation.Configuration;
import org.mule.runtime.extension.api.annotation.Operations;
import org.mule.runtime.extension.api.annotation.connectivity.ConnectionProviders;

/**
 * A flow can call only the operation classes listed here, so a new operation is exposed only once
 * its class is added to this list.
 */
@Configuration
@Operations({Get20150331FunctionsOperation.class, Get20150331FunctionsByFunctionNameOperation.class})
@ConnectionProviders(AwsLambdaConnectionProvider.class)
public class AwsLambdaConfiguration extends RestConfiguration {
}
