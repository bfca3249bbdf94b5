package com.garletia.connectivity.mule.internal.persistence;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garletia.connectivity.mule.internal.model.MuleConnectorModel;
import com.garletia.connectivity.mule.internal.utils.MuleConnectorModelTransformer;
import com.garletia.connectivity.mule.persistence.model.MuleConnectorSerializableModel;

import org.mule.metadata.api.model.MetadataType;

/**
 * Serializes a connector model to JSON: the model is turned into its serializable form, its types are written
 * as references into a catalog of object types, and the catalog closes the JSON object.
 */
public class MuleModelSerializer {

  private final MuleConnectorModelTransformer transformer = new MuleConnectorModelTransformer();

  public String serialize(MuleConnectorModel connectorModel) {
    MuleConnectorSerializableModel serializableModel = transformer.toSerializableModel(connectorModel);
    // One collector per model, shared by the type writer that fills it and the connector adapter that writes it.
    CatalogTypeCollector catalogTypeCollector = new CatalogTypeCollector();
    Gson gson = new GsonBuilder()
        .registerTypeAdapter(MuleConnectorSerializableModel.class,
                             new MuleConnectorSerializableModelTypeAdapter(catalogTypeCollector))
        .registerTypeHierarchyAdapter(MetadataType.class,
                                      new MetadataTypeGsonTypeAdapterWithExternalCatalog(catalogTypeCollector))
        .setPrettyPrinting()
        .create();
    return gson.toJson(serializableModel);
  }
}
