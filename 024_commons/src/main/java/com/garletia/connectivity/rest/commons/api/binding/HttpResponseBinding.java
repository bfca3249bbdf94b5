package com.garletia.connectivity.rest.commons.api.binding;

/**
 * Bindings of the same kinds as {@link HttpRequestBinding}, read from the response of an operation.
 */
public class HttpResponseBinding extends HttpRequestBinding {
}
