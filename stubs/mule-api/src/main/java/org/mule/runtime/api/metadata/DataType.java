/* Stand-in for the extension host API type DataType: only the members this project calls, written from its callers. */
package org.mule.runtime.api.metadata;

import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.Charset;

import org.mule.runtime.api.streaming.bytes.CursorStreamProvider;

/**
 * The Java type of a value together with its media type.
 */
public class DataType implements Serializable {

  /**
   * DataType in this stub overrides neither equals nor hashCode, so two instances with the same
   * Java type and media type are unequal, unlike the host's data types, which compare by type and
   * media type.
   */
  public static final DataType STRING = new DataType(String.class, MediaType.ANY);
  public static final DataType BOOLEAN = new DataType(Boolean.class, MediaType.ANY);
  public static final DataType NUMBER = new DataType(Number.class, MediaType.ANY);
  public static final DataType OBJECT = new DataType(Object.class, MediaType.ANY);
  public static final DataType INPUT_STREAM = new DataType(InputStream.class, MediaType.ANY);
  public static final DataType JSON_STRING = new DataType(String.class, MediaType.APPLICATION_JSON);
  public static final DataType CURSOR_STREAM_PROVIDER = new DataType(CursorStreamProvider.class, MediaType.ANY);

  private final Class<?> type;
  private final MediaType mediaType;

  protected DataType(Class<?> type, MediaType mediaType) {
    this.type = type;
    this.mediaType = mediaType;
  }

  public static DataType fromType(Class<?> type) {
    return new DataType(type, MediaType.ANY);
  }

  public static DataType fromObject(Object value) {
    return value == null ? OBJECT : fromType(value.getClass());
  }

  public static DataTypeBuilder builder() {
    return new DataTypeBuilder();
  }

  public static DataTypeBuilder builder(DataType dataType) {
    return new DataTypeBuilder().type(dataType.getType()).mediaType(dataType.getMediaType());
  }

  public Class<?> getType() {
    return type;
  }

  public MediaType getMediaType() {
    return mediaType;
  }

  @Override
  public String toString() {
    return type.getSimpleName() + "[" + mediaType + "]";
  }

  /**
   * Builds a {@link DataType}; the charset, if given, is set on the media type.
   */
  public static class DataTypeBuilder {

    private Class<?> type = Object.class;
    private MediaType mediaType = MediaType.ANY;
    private Charset charset;

    public DataTypeBuilder type(Class<?> type) {
      this.type = type;
      return this;
    }

    public DataTypeBuilder mediaType(MediaType mediaType) {
      this.mediaType = mediaType == null ? MediaType.ANY : mediaType;
      return this;
    }

    public DataTypeBuilder mediaType(String mediaType) {
      return mediaType(MediaType.parse(mediaType));
    }

    public DataTypeBuilder charset(Charset charset) {
      this.charset = charset;
      return this;
    }

    public DataTypeBuilder charset(String charset) {
      return charset(charset == null ? null : Charset.forName(charset));
    }

    public DataType build() {
      return new DataType(type, charset != null ? mediaType.withCharset(charset) : mediaType);
    }
  }
}
