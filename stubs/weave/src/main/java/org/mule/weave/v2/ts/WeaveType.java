/*
 * Stand-in for the DataWeave type system: the base of every type. Types are plain data; metadata
 * is attached in place and a type prints itself as DataWeave type text.
 */
package org.mule.weave.v2.ts;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.api.tooling.ts.DWMetadata;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.parser.location.UnknownLocation$;
import org.mule.weave.v2.parser.location.WeaveLocation;

import scala.Option;
import scala.collection.JavaConverters;
import scala.collection.Seq;

public abstract class WeaveType implements DWType {

  private final List<Metadata> metadata = new ArrayList<>();
  private WeaveLocation location = UnknownLocation$.MODULE$;

  /**
   * Adds the entry to this type and returns it; an entry with the same name is replaced.
   */
  public WeaveType withMetadata(Metadata entry) {
    for (int i = 0; i < metadata.size(); i++) {
      if (metadata.get(i).getName().equals(entry.getName())) {
        metadata.set(i, entry);
        return this;
      }
    }
    metadata.add(entry);
    return this;
  }

  /** Replaces the metadata of this type with the given entries (none when empty). */
  public void _metadata_$eq(Option<? extends Seq<Metadata>> entries) {
    metadata.clear();
    if (entries.isDefined()) {
      metadata.addAll(JavaConverters.seqAsJavaList(entries.get()));
    }
  }

  /** Adds the metadata of this type to the target, replacing entries of the same name. */
  public void copyMetadataTo(WeaveType target) {
    metadata.forEach(target::withMetadata);
  }

  public WeaveType withLocation(WeaveLocation location) {
    this.location = location;
    return this;
  }

  public WeaveLocation location() {
    return location;
  }

  @Override
  public WeaveLocation getLocation() {
    return location;
  }

  public Seq<Metadata> metadata() {
    return JavaConverters.asScalaBuffer(new ArrayList<>(metadata));
  }

  public List<Metadata> metadataList() {
    return List.copyOf(metadata);
  }

  @Override
  public DWMetadata[] getTypeMetadata() {
    return metadata.toArray(DWMetadata[]::new);
  }

  @Override
  public DWType getBaseType() {
    return this;
  }

  /** A copy of this type with its own metadata list, so metadata added to it stays on it. */
  public WeaveType cloneType() {
    WeaveType copy = copy();
    copy.metadata.addAll(metadata);
    copy.location = location;
    return copy;
  }

  /** A new instance with the same content and no metadata. */
  protected abstract WeaveType copy();

  /** This type as DataWeave type text, without its metadata. */
  protected abstract String typeText();

  @Override
  public String toString() {
    return TypeWriter.write(this);
  }

  /** Types are equal when they print the same, metadata included. */
  @Override
  public boolean equals(Object o) {
    return o instanceof WeaveType other && getClass() == other.getClass() && toString().equals(other.toString());
  }

  @Override
  public int hashCode() {
    return toString().hashCode();
  }
}
