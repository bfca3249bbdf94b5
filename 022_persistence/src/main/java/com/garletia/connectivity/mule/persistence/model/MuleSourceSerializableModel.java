package com.garletia.connectivity.mule.persistence.model;

import lombok.experimental.SuperBuilder;

/**
 * Serializable source.
 */
@SuperBuilder
public class MuleSourceSerializableModel extends MuleExecutableSerializableModel {
}
