/*
 * Builds the base metadata-type Gson adapter around a MetadataTypeWriterWithExternalCatalog,
 * handing it the CatalogTypeCollector passed in so both work from the same collected types.
 */
package com.garletia.connectivity.mule.internal.persistence;

import com.garletia.connectivity.mule.persistence.serialize.BaseMetadataTypeGsonTypeAdapter;

public final class MetadataTypeGsonTypeAdapterWithExternalCatalog extends BaseMetadataTypeGsonTypeAdapter {

  public MetadataTypeGsonTypeAdapterWithExternalCatalog(CatalogTypeCollector catalogTypeCollector) {
    super(new MetadataTypeWriterWithExternalCatalog(catalogTypeCollector));
  }

}
