package com.garletia.connectivity.linkweave.api.persistence.gson;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.mule.weave.v2.api.tooling.ts.DWType;

/**
 * Gathers the types written while a model is serialized, each under an id, so that they can be
 * written once as a type catalog and referred to by id. Equal types share one id.
 */
public class WeaveTypeCatalogCollector {

  private final Map<String, DWType> catalog = new LinkedHashMap<>();
  private final Map<DWType, String> ids = new LinkedHashMap<>();

  /** The id of the type, added to the catalog the first time it is seen. */
  public String collect(DWType type) {
    return ids.computeIfAbsent(type, t -> {
      String id = "Type" + catalog.size();
      catalog.put(id, t);
      return id;
    });
  }

  public Map<String, DWType> getCatalog() {
    return Collections.unmodifiableMap(catalog);
  }
}
