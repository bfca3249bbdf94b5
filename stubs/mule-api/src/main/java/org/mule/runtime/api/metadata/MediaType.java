/* Stand-in for the extension host API type MediaType: only the members this project calls, written from its callers. */
package org.mule.runtime.api.metadata;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Optional;

/**
 * A media type with an optional charset, such as {@code application/json; charset=UTF-8}.
 */
public final class MediaType implements Serializable {

  public static final MediaType ANY = new MediaType("*", "*", null);
  public static final MediaType APPLICATION_JSON = new MediaType("application", "json", null);
  public static final MediaType APPLICATION_JAVA = new MediaType("application", "java", null);
  public static final MediaType APPLICATION_XML = new MediaType("application", "xml", null);
  public static final MediaType TEXT = new MediaType("text", "plain", null);
  public static final MediaType BINARY = new MediaType("application", "octet-stream", null);

  private final String primaryType;
  private final String subType;
  private final String charset;

  private MediaType(String primaryType, String subType, String charset) {
    this.primaryType = primaryType;
    this.subType = subType;
    this.charset = charset;
  }

  public static MediaType create(String primaryType, String subType) {
    return new MediaType(primaryType, subType, null);
  }

  public static MediaType create(String primaryType, String subType, Charset charset) {
    return new MediaType(primaryType, subType, charset == null ? null : charset.name());
  }

  /**
   * Parses {@code type/subtype} with optional {@code ;name=value} parameters; only charset is kept.
   */
  public static MediaType parse(String mediaType) {
    String[] parts = mediaType.split(";");
    String[] type = parts[0].trim().split("/", 2);
    String charset = null;
    for (int i = 1; i < parts.length; i++) {
      String[] param = parts[i].trim().split("=", 2);
      if (param.length == 2 && param[0].trim().equalsIgnoreCase("charset")) {
        charset = param[1].trim().replace("\"", "");
      }
    }
    return new MediaType(type[0].toLowerCase(Locale.ROOT), type.length > 1 ? type[1].toLowerCase(Locale.ROOT) : "*", charset);
  }

  public String getPrimaryType() {
    return primaryType;
  }

  public String getSubType() {
    return subType;
  }

  public Optional<Charset> getCharset() {
    return Optional.ofNullable(charset).map(Charset::forName);
  }

  public MediaType withCharset(Charset charset) {
    return new MediaType(primaryType, subType, charset == null ? null : charset.name());
  }

  public boolean matches(MediaType other) {
    return primaryType.equals(other.primaryType) && subType.equals(other.subType);
  }

  public String toRfcString() {
    return primaryType + "/" + subType + (charset != null ? "; charset=" + charset : "");
  }

  @Override
  public String toString() {
    return toRfcString();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof MediaType && toRfcString().equalsIgnoreCase(((MediaType) o).toRfcString());
  }

  @Override
  public int hashCode() {
    return toRfcString().toLowerCase(Locale.ROOT).hashCode();
  }
}
