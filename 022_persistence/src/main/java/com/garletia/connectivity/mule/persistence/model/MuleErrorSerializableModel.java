package com.garletia.connectivity.mule.persistence.model;

import java.util.List;

import lombok.Builder;

import org.mule.metadata.api.model.MetadataType;

/**
 * Serializable error of an operation or source.
 */
@Builder
public class MuleErrorSerializableModel {

  private final MetadataType errorType;
  private final String kind;
  private final List<String> categories;
}
