/*
 * Stand-in for the extension host's metadata type serializer: writes one type as JSON.
 */
package org.mule.metadata.persistence;

import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.persistence.serializer.TypeSerializerVisitor;

import java.util.Optional;
import java.util.Stack;

import com.google.gson.stream.JsonWriter;

public class MetadataTypeWriter {

  private final ObjectTypeReferenceHandler referenceHandler;
  private final boolean writeFormat;

  /**
   * Writes every object type in full, with the format of each type.
   */
  public MetadataTypeWriter() {
    this(type -> Optional.empty(), true);
  }

  protected MetadataTypeWriter(ObjectTypeReferenceHandler referenceHandler, boolean writeFormat) {
    this.referenceHandler = referenceHandler;
    this.writeFormat = writeFormat;
  }

  public void write(MetadataType type, JsonWriter writer) {
    type.accept(new TypeSerializerVisitor(writer, referenceHandler, new Stack<>(), writeFormat));
  }
}
