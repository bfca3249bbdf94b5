/* Stand-in for the extension host API type MediaType: only the members this project calls, written from its callers. */
package org.mule.runtime.api.metadata;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * A media type with an optional charset and other parameters, such as {@code application/json; charset=UTF-8} or
 * {@code multipart/form-data; boundary=b1}.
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
  private final Map<String, String> parameters;

  private MediaType(String primaryType, String subType, String charset) {
    this(primaryType, subType, charset, Collections.emptyMap());
  }

  private MediaType(String primaryType, String subType, String charset, Map<String, String> parameters) {
    this.primaryType = primaryType;
    this.subType = subType;
    this.charset = charset;
    this.parameters = parameters;
  }

  public static MediaType create(String primaryType, String subType) {
    return new MediaType(primaryType, subType, null);
  }

  public static MediaType create(String primaryType, String subType, Charset charset) {
    return new MediaType(primaryType, subType, charset == null ? null : charset.name());
  }

  /**
   * Parses {@code type/subtype} with optional {@code ;name=value} parameters; the charset and the other parameters
   * (their names in lower case, their values unquoted) are kept in their order.
   */
  public static MediaType parse(String mediaType) {
    String[] parts = mediaType.split(";");
    String[] type = parts[0].trim().split("/", 2);
    String charset = null;
    Map<String, String> parameters = new LinkedHashMap<>();
    for (int i = 1; i < parts.length; i++) {
      String[] param = parts[i].trim().split("=", 2);
      if (param.length == 2 && param[0].trim().equalsIgnoreCase("charset")) {
        charset = param[1].trim().replace("\"", "");
      } else if (param.length == 2) {
        String value = param[1].trim();
        parameters.put(param[0].trim().toLowerCase(Locale.ROOT),
                       value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")
                           ? value.substring(1, value.length() - 1) : value);
      }
    }
    return new MediaType(type[0].toLowerCase(Locale.ROOT), type.length > 1 ? type[1].toLowerCase(Locale.ROOT) : "*", charset,
                         parameters);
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
    return new MediaType(primaryType, subType, charset == null ? null : charset.name(), parameters);
  }

  public boolean matches(MediaType other) {
    return primaryType.equals(other.primaryType) && subType.equals(other.subType);
  }

  /**
   * {@code type/subtype}, then the charset and the other parameters; a value holding characters that a token may not
   * hold is written quoted.
   */
  public String toRfcString() {
    StringBuilder rfc = new StringBuilder(primaryType + "/" + subType + (charset != null ? "; charset=" + charset : ""));
    parameters.forEach((name, value) -> rfc.append("; ").append(name).append('=')
        .append(value.matches("[!#$%&'*+.^_`|~0-9A-Za-z-]+") ? value : "\"" + value.replace("\"", "\\\"") + "\""));
    return rfc.toString();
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
