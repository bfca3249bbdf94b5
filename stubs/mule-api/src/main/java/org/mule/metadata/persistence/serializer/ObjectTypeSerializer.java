/*
 * Stand-in for the extension host's metadata type serializer: writes an object type in full.
 */
package org.mule.metadata.persistence.serializer;

import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;

import java.io.IOException;
import java.util.Stack;

import com.google.gson.stream.JsonWriter;

/**
 * Writes {@code {"type": "Object", "annotations": ..., "open": <type>, "fields": [{"key": {"name": ...,
 * "namespace": ..., "annotations": ...}, "required": ..., "repeated": ..., "annotations": ..., "model": <type>}]}},
 * handing the types inside it to the visitor.
 */
public class ObjectTypeSerializer {

  private final TypeSerializerVisitor visitor;

  public ObjectTypeSerializer(TypeSerializerVisitor visitor) {
    this.visitor = visitor;
  }

  /**
   * The type stays on the stack while its fields are written, so that the visitor can tell recursion.
   */
  public void serialize(JsonWriter writer, ObjectType type, Stack<MetadataType> typeStack) throws IOException {
    typeStack.push(type);
    try {
      writer.beginObject();
      visitor.writeHeader(type, "Object");
      if (type.isOpen()) {
        writer.name("open");
        if (type.getOpenRestriction().isPresent()) {
          type.getOpenRestriction().get().accept(visitor);
        } else {
          writer.value(true);
        }
      }
      writer.name("fields").beginArray();
      for (ObjectFieldType field : type.getFields()) {
        writer.beginObject();
        writer.name("key").beginObject();
        writer.name("name").value(field.getKey().getName().getLocalPart());
        if (!field.getKey().getName().getNamespaceURI().isEmpty()) {
          writer.name("namespace").value(field.getKey().getName().getNamespaceURI());
        }
        visitor.writeAnnotations(field.getKey());
        writer.endObject();
        writer.name("required").value(field.isRequired());
        writer.name("repeated").value(field.isRepeated());
        visitor.writeAnnotations(field);
        writer.name("model");
        field.getValue().accept(visitor);
        writer.endObject();
      }
      writer.endArray();
      writer.endObject();
    } finally {
      typeStack.pop();
    }
  }
}
