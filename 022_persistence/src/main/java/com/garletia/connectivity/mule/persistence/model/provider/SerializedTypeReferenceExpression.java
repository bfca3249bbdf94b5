package com.garletia.connectivity.mule.persistence.model.provider;

/**
 * Serializable expression that selects the value handed to a provider argument.
 */
public interface SerializedTypeReferenceExpression {
}
