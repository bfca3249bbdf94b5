package com.garletia.connectivity.rest.commons.api.operation;

/**
 * Request parameters of an operation that sends no body.
 */
public class NonEntityRequestParameters extends RequestParameters {
}
