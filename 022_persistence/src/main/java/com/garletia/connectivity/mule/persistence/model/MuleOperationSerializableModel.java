package com.garletia.connectivity.mule.persistence.model;

import lombok.experimental.SuperBuilder;

/**
 * Serializable operation.
 */
@SuperBuilder
public class MuleOperationSerializableModel extends MuleExecutableSerializableModel {
}
