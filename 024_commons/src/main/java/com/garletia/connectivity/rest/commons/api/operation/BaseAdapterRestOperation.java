package com.garletia.connectivity.rest.commons.api.operation;

/**
 * Base class of the generated adapter operations, which describe their request and response by bindings.
 */
public abstract class BaseAdapterRestOperation extends BaseRestOperation {
}
