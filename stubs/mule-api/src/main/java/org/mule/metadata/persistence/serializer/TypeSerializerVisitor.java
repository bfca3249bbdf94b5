/*
 * Stand-in for the extension host's metadata type serializer: writes the type it visits as a JSON value.
 */
package org.mule.metadata.persistence.serializer;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.FunctionType;
import org.mule.metadata.api.model.IntersectionType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.model.TypeParameterType;
import org.mule.metadata.api.model.UnionType;
import org.mule.metadata.api.visitor.MetadataTypeVisitor;
import org.mule.metadata.persistence.MetadataSerializingException;
import org.mule.metadata.persistence.ObjectTypeReferenceHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.stream.JsonWriter;

/**
 * A type is written as {@code {"format": ..., "type": "String", "annotations": {...}, ...}}: the format only when
 * asked for, the annotations by name when there are any, then what the kind of type holds. An object type that
 * the reference handler knows is written as the string {@code "@ref:<reference>"}.
 */
public class TypeSerializerVisitor extends MetadataTypeVisitor {

  private static final Gson GSON = new Gson();

  private final JsonWriter writer;
  private final ObjectTypeReferenceHandler referenceHandler;
  private final Stack<MetadataType> typeStack;
  private final boolean writeFormat;

  public TypeSerializerVisitor(JsonWriter writer, ObjectTypeReferenceHandler referenceHandler,
                               Stack<MetadataType> typeStack, boolean writeFormat) {
    this.writer = writer;
    this.referenceHandler = referenceHandler;
    this.typeStack = typeStack;
    this.writeFormat = writeFormat;
  }

  /**
   * Simple types: their kind is the name of the model interface they implement, less "Type".
   */
  @Override
  protected void defaultVisit(MetadataType type) {
    write(() -> {
      writer.beginObject();
      writeHeader(type, type.getClass().getInterfaces()[0].getSimpleName().replaceAll("Type$", ""));
      writer.endObject();
    });
  }

  @Override
  public void visitObject(ObjectType objectType) {
    write(() -> {
      var reference = referenceHandler.getReference(objectType);
      if (reference.isPresent()) {
        writer.value("@ref:" + reference.get());
      } else if (typeStack.contains(objectType)) {
        throw new IOException("a recursive object type that has no reference");
      } else {
        new ObjectTypeSerializer(this).serialize(writer, objectType, typeStack);
      }
    });
  }

  @Override
  public void visitArrayType(ArrayType arrayType) {
    writeComposite(arrayType, "Array", "item", List.of(arrayType.getType()), false);
  }

  @Override
  public void visitUnion(UnionType unionType) {
    writeComposite(unionType, "Union", "of", unionType.getTypes(), true);
  }

  @Override
  public void visitIntersection(IntersectionType intersectionType) {
    writeComposite(intersectionType, "Intersection", "of", intersectionType.getTypes(), true);
  }

  @Override
  public void visitFunction(FunctionType functionType) {
    writeComposite(functionType, "Function", "parameters", functionType.getParameters(), true,
                   functionType.getReturnType().map(t -> Map.entry("returnType", t)).stream().toList());
  }

  @Override
  public void visitTypeParameter(TypeParameterType typeParameterType) {
    write(() -> {
      writer.beginObject();
      writeHeader(typeParameterType, "TypeParameter");
      writer.name("name").value(typeParameterType.getName());
      writer.endObject();
    });
  }

  /**
   * Writes the format (when asked for), the kind and the annotations of a type, inside its open JSON object.
   */
  void writeHeader(MetadataType type, String kind) throws IOException {
    if (writeFormat) {
      writer.name("format").value(type.getMetadataFormat().getId());
    }
    writer.name("type").value(kind);
    writeAnnotations(type);
  }

  /**
   * Each annotation is written under its name, as its value when it holds one value, else as its fields.
   */
  void writeAnnotations(MetadataType type) throws IOException {
    if (type.getAnnotations().isEmpty()) {
      return;
    }
    writer.name("annotations").beginObject();
    for (TypeAnnotation annotation : type.getAnnotations()) {
      JsonElement tree = GSON.toJsonTree(annotation);
      if (tree.isJsonObject() && tree.getAsJsonObject().size() == 1) {
        tree = tree.getAsJsonObject().entrySet().iterator().next().getValue();
      }
      GSON.toJson(tree, writer.name(annotation.getName()));
    }
    writer.endObject();
  }

  private void writeComposite(MetadataType type, String kind, String name, List<MetadataType> types, boolean asArray,
                              List<Map.Entry<String, MetadataType>> more) {
    write(() -> {
      writer.beginObject();
      writeHeader(type, kind);
      writer.name(name);
      if (asArray) {
        writer.beginArray();
      }
      types.forEach(t -> t.accept(this));
      if (asArray) {
        writer.endArray();
      }
      for (Map.Entry<String, MetadataType> entry : more) {
        writer.name(entry.getKey());
        entry.getValue().accept(this);
      }
      writer.endObject();
    });
  }

  private void writeComposite(MetadataType type, String kind, String name, List<MetadataType> types, boolean asArray) {
    writeComposite(type, kind, name, types, asArray, List.of());
  }

  private static void write(JsonWrite write) {
    try {
      write.run();
    } catch (IOException e) {
      throw new MetadataSerializingException("metadata type", e);
    }
  }

  private interface JsonWrite {

    void run() throws IOException;
  }
}
