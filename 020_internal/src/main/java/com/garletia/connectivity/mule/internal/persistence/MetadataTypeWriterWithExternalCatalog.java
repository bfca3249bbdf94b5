package com.garletia.connectivity.mule.internal.persistence;

import com.google.gson.stream.JsonWriter;

import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.persistence.MetadataTypeWriter;

/**
 * Writes a type with its object types as references into the catalog that the collector gathers. Each type is
 * first collected, so every object type it holds is in the catalog when the catalog itself is written.
 */
public class MetadataTypeWriterWithExternalCatalog extends MetadataTypeWriter {

  private final CatalogTypeCollector catalogTypeCollector;

  public MetadataTypeWriterWithExternalCatalog(CatalogTypeCollector catalogTypeCollector) {
    super(new ExternalCatalogObjectTypeReferenceHandler(catalogTypeCollector), false);
    this.catalogTypeCollector = catalogTypeCollector;
  }

  @Override
  public void write(MetadataType type, JsonWriter writer) {
    type.accept(catalogTypeCollector);
    super.write(type, writer);
  }
}
