package com.garletia.connectors.awslambda.internal.operation;

import com.garletia.connectivity.rest.commons.api.operation.BaseRestOperation;

/**
 * Base class of the AWS Lambda operations.
 */
public abstract class CustomBaseRestOperation extends BaseRestOperation {
}
