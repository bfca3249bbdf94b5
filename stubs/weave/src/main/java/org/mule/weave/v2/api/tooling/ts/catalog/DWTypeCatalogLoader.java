/*
 * Stand-in for the DataWeave tooling API: makes type catalogs, from types or from their text.
 */
package org.mule.weave.v2.api.tooling.ts.catalog;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.mule.weave.v2.api.tooling.ts.DWType;

public interface DWTypeCatalogLoader {

  /** Receives the problems found while a catalog is read or written. */
  DWTypeCatalogLoader withErrorHandler(Consumer<List<String>> errorHandler);

  DWTypeCatalogLoader withTypes(Map<String, ? extends DWType> types);

  DWTypeCatalog build();

  DWTypeCatalog fromCatalog(String catalog);
}
