package com.garletia.connectivity.flow.api.persistence.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.garletia.connectivity.flow.api.model.FlowConnectorModel;
import com.garletia.connectivity.linkweave.api.persistence.gson.WeaveTypeCatalogCollector;

import java.lang.reflect.Type;
import java.util.NoSuchElementException;

import org.mule.weave.v2.api.tooling.impl.ts.catalog.DefaultDWTypeCatalog;

/**
 * Writes a FlowConnectorModel as one JSON object. The DataWeave type catalog gathered by
 * catalogCollector is embedded as a string.
 */
public class FlowConnectorModelTypeAdapter implements JsonSerializer<FlowConnectorModel> {

  private final WeaveTypeCatalogCollector catalogCollector;

  public FlowConnectorModelTypeAdapter(WeaveTypeCatalogCollector catalogCollector) {
    this.catalogCollector = catalogCollector;
  }

  /**
   * Gson invokes this call-back method during serialization when it encounters a field of the
   * specified type.
   *
   * <p>In the implementation of this call-back method, you should consider invoking {@link
   * JsonSerializationContext#serialize(Object, Type)} method to create JsonElements for any
   * non-trivial field of the {@code src} object. However, you should never invoke it on the {@code
   * src} object itself since that will cause an infinite loop (Gson will call your
   * call-back method again).
   *
   * @param src the object that needs to be converted to Json.
   * @param typeOfSrc the actual type (fully genericized version) of the source object.
   * @return a JsonElement corresponding to the specified object.
   */

  @Override
  public JsonElement serialize(FlowConnectorModel src, Type typeOfSrc, JsonSerializationContext context) {
    JsonObject result = new JsonObject();

    result.addProperty("name", src.getName());
    result.addProperty("displayName", src.getDisplayName());
    result.addProperty("since", src.getSince());
    result.addProperty("version", src.getVersion());
    result.addProperty("releaseStatus", src.getReleaseStatus().toString());

    // "instructions" is added only when non-null. The other scalar properties are added
    // unconditionally.
    if (src.getInstructions() != null) {
      result.addProperty("instructions", src.getInstructions());
    }
    result.addProperty("description", src.getDescription());
    result.addProperty("vendor", src.getVendor());

    // A model without a DataWeave model reference cannot be written. NoSuchElementException aborts
    // the whole serialization.
    String modelReference = src.getModelReference()
        .orElseThrow(
                     () -> new NoSuchElementException(
                                                      "Connector model does not have a DataWeave model reference!"));
    result.addProperty("modelReference", modelReference);

    // Nested parts go through the context so that their registered adapters apply.
    result.add("icons", context.serialize(src.getIcons()));
    result.add("connections", context.serialize(src.getConnections()));
    result.add("operations", context.serialize(src.getOperations()));
    result.add("triggers", context.serialize(src.getTriggers()));
    result.add("testConnection", context.serialize(src.getTestConnection()));
    result.add("valueProviders", context.serialize(src.getValueProviders()));
    result.add("metadataProviders", context.serialize(src.getMetadataProviders()));

    result.add("catalog", serializeCatalog());
    return result;
  }

  /**
   * Any catalog load error is rethrown as a RuntimeException with all messages joined by newlines,
   * so a bad catalog fails the whole write.
   */
  private JsonElement serializeCatalog() {
    return new JsonPrimitive(DefaultDWTypeCatalog.loader()
        .withErrorHandler(errorMessages -> {
          throw new RuntimeException(String.join("\n", errorMessages));
        })
        .withTypes(catalogCollector.getCatalog())
        .build()
        .write());
  }
}
