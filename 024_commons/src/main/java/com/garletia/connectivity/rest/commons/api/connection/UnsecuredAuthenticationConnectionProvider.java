package com.garletia.connectivity.rest.commons.api.connection;

import org.mule.sdk.api.annotation.semantics.connectivity.Unsecured;

/**
 * An implementation of {@link BaseConnectionProvider} when no authentication method is required
 * or supported by the REST API.
 **/
@Unsecured
public abstract class UnsecuredAuthenticationConnectionProvider extends BaseConnectionProvider {}
