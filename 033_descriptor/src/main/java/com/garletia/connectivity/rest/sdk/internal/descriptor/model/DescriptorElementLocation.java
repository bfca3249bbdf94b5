package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

import amf.core.client.platform.model.Annotations;
import org.mulesoft.common.client.lexical.PositionRange;

/**
 * Where a descriptor element stands: the file and its start and end positions.
 */
public class DescriptorElementLocation {

  private final String file;
  private final Position start;
  private final Position end;

  public DescriptorElementLocation(String file, Position start, Position end) {
    this.file = file;
    this.start = start;
    this.end = end;
  }

  public String getFile() {
    return file;
  }

  public Position getStart() {
    return start;
  }

  public Position getEnd() {
    return end;
  }

  /** A location that points nowhere, for elements made by the program rather than read. */
  public static final DescriptorElementLocation EMPTY = new DescriptorElementLocation(null, null, null);

  /**
   * The location from the parser's annotations of a read element. The parser counts columns from
   * 0 and the descriptor from 1.
   */
  public static DescriptorElementLocation fromAnnotations(Annotations annotations) {
    PositionRange range = annotations.lexical();
    return new DescriptorElementLocation(annotations.location().orElse(null),
                                         new Position(range.lineFrom(), range.columnFrom() + 1),
                                         new Position(range.lineTo(), range.columnTo() + 1));
  }

  public boolean isEmpty() {
    return file == null && start == null && end == null;
  }

  public static Builder builder() {
    return new Builder();
  }

  /** Builder of {@link DescriptorElementLocation}. */
  public static class Builder {

    private String file;
    private Position start;
    private Position end;

    public Builder file(String file) {
      this.file = file;
      return this;
    }

    public Builder start(Position start) {
      this.start = start;
      return this;
    }

    public Builder end(Position end) {
      this.end = end;
      return this;
    }

    public DescriptorElementLocation empty() {
      return EMPTY;
    }

    public DescriptorElementLocation build() {
      return new DescriptorElementLocation(file, start, end);
    }
  }

  /** Written as file:line:column-line:column, the form the descriptor parser reads back. */
  @Override
  public String toString() {
    return isEmpty() ? "" : file + ":" + start + "-" + end;
  }
}
