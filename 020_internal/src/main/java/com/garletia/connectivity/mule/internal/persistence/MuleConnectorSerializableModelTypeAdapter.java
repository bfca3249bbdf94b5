/*
 * Turns a connector model into a Gson JSON tree: descriptive fields are written as string
 * properties, nested lists go through the Gson context, and a final "catalog" object holds every
 * object type the CatalogTypeCollector has registered. The catalog is read from the collector only
 * when serialize reaches that step, so it holds whatever types the collector has at that moment.
 * Each catalog entry is written with the library's ObjectTypeSerializer and a reference handler
 * built on the same collector.
 */
package com.garletia.connectivity.mule.internal.persistence;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.internal.bind.JsonTreeWriter;
import com.garletia.connectivity.mule.persistence.model.MuleConnectorSerializableModel;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Stack;

import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.persistence.MetadataSerializingException;
import org.mule.metadata.persistence.ObjectTypeReferenceHandler;
import org.mule.metadata.persistence.serializer.ObjectTypeSerializer;
import org.mule.metadata.persistence.serializer.TypeSerializerVisitor;

public class MuleConnectorSerializableModelTypeAdapter implements JsonSerializer<MuleConnectorSerializableModel> {

  private final CatalogTypeCollector catalogCollector;

  public MuleConnectorSerializableModelTypeAdapter(CatalogTypeCollector catalogCollector) {
    this.catalogCollector = catalogCollector;
  }

  @Override
  public JsonElement serialize(MuleConnectorSerializableModel src, Type type, JsonSerializationContext context) {
    JsonObject result = new JsonObject();

    result.addProperty("name", src.getName());
    result.addProperty("displayName", src.getDisplayName());
    result.addProperty("version", src.getVersion());
    // getCategory must not return null here, or toString fails with NullPointerException.
    result.addProperty("category", src.getCategory().toString());
    result.addProperty("description", src.getDescription());
    result.addProperty("vendor", src.getVendor());

    // The model reference is mandatory, and an empty Optional aborts the whole serialization with
    // NoSuchElementException.
    String connectorModelReference = src.getModelReference().orElseThrow(
        () -> new NoSuchElementException("Connector model does not have a DataWeave model reference!"));

    result.addProperty("modelReference", connectorModelReference);

    result.add("connections", context.serialize(src.getConnections()));
    result.add("testConnection", context.serialize(src.getTestConnection()));
    result.add("operations", context.serialize(src.getOperations()));
    result.add("sources", context.serialize(src.getSources()));
    result.add("valueProviders", context.serialize(src.getValueProviders()));
    result.add("metadataProviders", context.serialize(src.getMetadataProviders()));

    // Added last, after the other properties have been serialized through the context.
    result.add("catalog", serializeCatalog());

    return result;
  }

  private JsonElement serializeCatalog() {
    // One stack is shared by every catalog entry, while each visitor below gets its own empty
    // stack.
    final Stack<MetadataType> recursiveStack = new Stack<>();
    final Map<String, ObjectType> registeredTypes = catalogCollector.getCatalog();
    ObjectTypeReferenceHandler referenceHandler = new ExternalCatalogObjectTypeReferenceHandler(catalogCollector);

    try (JsonTreeWriter writer = new JsonTreeWriter()) {
      writer.beginObject();

      // Keys come from getCatalog in registration order as hex indices, so the first type is "0x1"
      // and the tenth is "0xa".
      registeredTypes.forEach((key, type) -> {
        try {
          writer.name(key);
          TypeSerializerVisitor typeSerializerVisitor =
              new TypeSerializerVisitor(writer, referenceHandler, new Stack<>(), false);
          ObjectTypeSerializer objectTypeSerializer = new ObjectTypeSerializer(typeSerializerVisitor);
          objectTypeSerializer.serialize(writer, type, recursiveStack);
        } catch (Exception e) {
          // Checked exceptions cannot leave the BiConsumer lambda, so they are wrapped in this
          // unchecked exception, which stops the loop at the failing entry.
          throw new MetadataSerializingException("Object MetadataType for catalog", e);
        }
      });
      writer.endObject();
      writer.flush();
      // get is called inside the try, before the writer is closed, and returns the finished JSON
      // object.
      return writer.get();
    } catch (IOException e) {
      throw new MetadataSerializingException("Failed to serialize catalog", e);
    }
  }
}
