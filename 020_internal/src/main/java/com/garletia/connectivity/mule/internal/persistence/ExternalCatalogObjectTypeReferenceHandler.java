package com.garletia.connectivity.mule.internal.persistence;

import com.garletia.connectivity.mule.persistence.serialize.ReferenceResolver;

import java.util.Optional;

import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.persistence.ObjectTypeReferenceHandler;

/**
 * Writes every object type that the external catalog holds as a reference to its catalog entry, e.g. "0x1".
 */
public class ExternalCatalogObjectTypeReferenceHandler implements ObjectTypeReferenceHandler {

  private final ReferenceResolver referenceResolver;

  public ExternalCatalogObjectTypeReferenceHandler(ReferenceResolver referenceResolver) {
    this.referenceResolver = referenceResolver;
  }

  @Override
  public Optional<String> getReference(ObjectType type) {
    return referenceResolver.getIdentifier(type);
  }
}
