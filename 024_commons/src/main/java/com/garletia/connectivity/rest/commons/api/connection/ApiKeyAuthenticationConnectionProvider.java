package com.garletia.connectivity.rest.commons.api.connection;

import org.mule.sdk.api.annotation.semantics.connectivity.ApiKeyAuth;

/**
 * An implementation of {@link BaseConnectionProvider} which provides a
 * {@link ApiKeyAuth} authentication to all the components which require
 * one.
 **/
@ApiKeyAuth
public abstract class ApiKeyAuthenticationConnectionProvider extends BaseConnectionProvider {}
