package com.garletia.connectors.awslambda.internal.config;

import com.garletia.connectivity.rest.commons.api.operation.ConfigurationOverrides;

/**
 * The per-operation overrides of the AWS Lambda operations.
 */
public class CustomConfigurationOverrides extends ConfigurationOverrides {
}
