/*
 * Stand-in for the extension host's metadata type model: the format (Java, JSON, ...) a type describes.
 */
package org.mule.metadata.api.model;

import java.util.Objects;

public final class MetadataFormat {

  public static final MetadataFormat JAVA = new MetadataFormat("java");
  public static final MetadataFormat JSON = new MetadataFormat("json");

  private final String id;

  /**
   * A format by label, id and the media types it stands for; formats are equal by id.
   */
  public MetadataFormat(String label, String id, String... validMimeTypes) {
    this(id);
  }

  public MetadataFormat(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof MetadataFormat that && id.equals(that.id);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id);
  }

  @Override
  public String toString() {
    return id;
  }
}
