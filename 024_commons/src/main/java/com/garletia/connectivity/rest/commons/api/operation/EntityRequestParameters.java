package com.garletia.connectivity.rest.commons.api.operation;

/**
 * Request parameters of an operation that sends a body.
 */
public class EntityRequestParameters extends RequestParameters {
}
