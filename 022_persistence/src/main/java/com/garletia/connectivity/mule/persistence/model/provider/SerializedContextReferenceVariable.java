package com.garletia.connectivity.mule.persistence.model.provider;

import lombok.Value;

/**
 * Selects a context variable by its name.
 */
@Value
public class SerializedContextReferenceVariable implements SerializedTypeReferenceExpression {

  String name;
}
