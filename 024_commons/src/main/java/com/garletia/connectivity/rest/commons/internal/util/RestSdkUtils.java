/*
 * Static helpers for a REST connector. They turn payloads (String, InputStream or
 * CursorStreamProvider) into String TypedValues, closing the source as they go, and they tag
 * values with a media type and charset. They also resolve charsets, test strings for blankness and
 * load XML or JSON schemas from classpath resources into MetadataType. The consuming path runs
 * from consumeStringAndClose through consumeStringTransformAndClose to doConsumeAndClose, and
 * toList applies it to each item. Schema loading strips a leading slash with makeRelativePath,
 * reads the text with readSchema, then hands it to a type loader.
 */
package com.garletia.connectivity.rest.commons.internal.util;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.common.TypeParameterResolverUtil;
import com.garletia.connectivity.rest.commons.internal.metadatamodel.RestJsonTypeLoader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.xml.api.SchemaCollector;
import org.mule.metadata.xml.api.XmlTypeLoader;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.streaming.CursorProvider;
import org.mule.runtime.api.streaming.bytes.CursorStreamProvider;
import org.mule.runtime.core.api.functional.Either;
import org.mule.runtime.core.api.util.IOUtils;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.http.api.domain.message.response.HttpResponse;

public final class RestSdkUtils {

  /**
   * The private constructor stops instances being made, since every member is static.
   */
  private RestSdkUtils() {}

  /**
   * Closes the provider first and then releases its resources.
   */
  public static void closeAndRelease(CursorProvider<?> cursorProvider) {
    cursorProvider.close();
    cursorProvider.releaseResources();
  }

  /**
   * Anything other than a cursor provider or an InputStream is left alone, including null and
   * String.
   */
  public static void closeStream(Object stream) {
    if (stream instanceof CursorProvider)
      closeAndRelease((CursorProvider<?>) stream);
    else if (stream instanceof InputStream)
      IOUtils.closeQuietly((InputStream) stream);
  }

  public static TypedValue<String> consumeStringAndClose(Object stream, MediaType targetMediaType,
                                                         Charset targetCharset) {
    // The target charset is passed as the source charset too, so the text is decoded with it and
    // no transcoding happens.
    return consumeStringTransformAndClose(stream, targetCharset, targetMediaType, targetCharset);
  }

  public static TypedValue<InputStream> consumeToOfflineStreamAndClose(Object stream, MediaType targetMediaType,
                                                                       Charset targetCharset) {
    // The whole content is read into memory first. It is then encoded again with the charset
    // carried on the string's media type, or the JVM default if none is set, to back a replayable
    // ByteArrayInputStream.
    TypedValue<String> string = consumeStringAndClose(stream, targetMediaType, targetCharset);
    return new TypedValue<InputStream>(new ByteArrayInputStream(string.getValue()
      .getBytes(string.getDataType().getMediaType().getCharset().orElse(Charset.defaultCharset()))),
      DataType.builder()
        .type(InputStream.class)
        .mediaType(string.getDataType().getMediaType())
        .build(),
      string.getByteLength());
  }

  public static TypedValue<String> consumeStringTransformAndClose(Object stream, Charset sourceCharset,
                                                                  MediaType targetMediaType, Charset targetCharset) {
    // Null is treated as empty content rather than an error.
    if (stream == null) {
      return toTypedValue("", targetMediaType, targetCharset);
    }

    // A String is wrapped as it is; sourceCharset is not used for it.
    if (stream instanceof String) {
      return toTypedValue((String) stream, targetMediaType, targetCharset);
    }

    final Either<CursorStreamProvider, InputStream> content;
    if (stream instanceof CursorStreamProvider) {
      content = Either.left((CursorStreamProvider) stream);
    } else if (stream instanceof InputStream) {
      content = Either.right((InputStream) stream);
    } else {
      // Any other payload type, such as a byte array, is rejected here.
      throw new IllegalArgumentException("Cannot consume stream of unsupported type: " + stream.getClass().getName());
    }

    return content
      .reduce(provider -> {
        try {
          return doConsumeAndClose(provider.openCursor(), sourceCharset, targetMediaType, targetCharset);
        } finally {
          closeAndRelease(provider);
        }
      }, in -> doConsumeAndClose(in, sourceCharset, targetMediaType, targetCharset));
  }

  /**
   * Reads the entire stream as text in sourceCharset, then closes the stream quietly in finally,
   * whether or not reading succeeded.
   */
  private static TypedValue<String> doConsumeAndClose(InputStream stream, Charset sourceCharset,
                                                      MediaType targetMediaType, Charset targetCharset) {
    try {
      return toTypedValue(IOUtils.toString(stream, sourceCharset), targetMediaType, targetCharset);
    } finally {
      IOUtils.closeQuietly(stream);
    }
  }

  public static TypedValue<String> toTypedValue(String value, MediaType mediaType, Charset encoding) {
    return new TypedValue<>(value, DataType.builder()
      .mediaType(mediaType)
      .charset(encoding)
      .build());
  }

  /**
   * The output must be non-null, because its runtime class becomes the type. If the result has no
   * media type, application/java is used, and the charset falls back to that type's charset or the
   * JVM default.
   */
  public static <T> TypedValue<T> toPayloadTypedValue(Result<T, ?> result) {
    return new TypedValue<>(result.getOutput(), DataType.builder()
      .type(result.getOutput().getClass())
      .mediaType(result.getMediaType().orElse(MediaType.APPLICATION_JAVA))
      .charset(resolveCharset(result.getMediaType(), MediaType.APPLICATION_JAVA))
      .build());
  }

  public static boolean containsIgnoreCase(String value, String predicate) {
    // Either argument null gives false; both are lower-cased with the default locale, so
    // ("Application/JSON", "json") is true.
    return value != null && predicate != null && value.toLowerCase().contains(predicate.toLowerCase());
  }

  public static boolean isNotBlank(String v) {
    return !isBlank(v);
  }

  public static boolean isBlank(CharSequence cs) {
    int strLen;
    // Null and empty input skip the loop and return true.
    if (cs != null && (strLen = cs.length()) != 0) {
      // Returns false at the first non-whitespace character: " \t" is blank, but " a" is not.
      for (int i = 0; i < strLen; i++) {
        if (!Character.isWhitespace(cs.charAt(i))) {
          return false;
        }
      }

      return true;
    } else {
      return true;
    }
  }

  public static String readSchema(ClassLoader classLoader, String schemaPath) {
    // The path is used as given, so callers strip a leading slash first. The missing-resource
    // exception is caught below and ends up as the cause of a RuntimeException.
    try (InputStream in = classLoader.getResourceAsStream(schemaPath)) {
      if (in == null)
        throw new IllegalArgumentException("Could not find schema at " + schemaPath);
      return IOUtils.toString(in);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public static MetadataType loadXmlSchema(ClassLoader classLoader, String schemaPath, String qName) {
    schemaPath = makeRelativePath(schemaPath);
    String schemaContent = readSchema(classLoader, schemaPath);
    URL schemaURL = classLoader.getResource(schemaPath);
    // The resource URL serves as the schema's identifier in the collector. The text is turned back
    // into bytes with the platform default charset.
    SchemaCollector schemaCollector = SchemaCollector.getInstance().addSchema(schemaURL.toString(), new ByteArrayInputStream(schemaContent.getBytes()));
    java.util.Optional<MetadataType> metadataType = new XmlTypeLoader(schemaCollector).load(qName);
    // An unresolved qName is reported as an unchecked exception, not an empty result.
    if (!metadataType.isPresent())
      throw new RuntimeException("Could not load XML Schema " + schemaPath + " QName:" + qName);
    return metadataType.get();
  }

  public static MetadataType loadJsonSchema(ClassLoader classLoader, String schemaPath, MetadataFormat metadataFormat) {
    return loadJsonSchema(RestJsonTypeLoader::new, classLoader, schemaPath, metadataFormat);
  }

  /**
   * Reads the schema with a type loader made from its text by {@code typeLoaderFactory}; the type is in the given format.
   */
  public static MetadataType loadJsonSchema(Function<String, TypeLoader> typeLoaderFactory, ClassLoader classLoader,
                                            String schemaPath, MetadataFormat metadataFormat) {
    String relativePath = makeRelativePath(schemaPath);
    String schemaContent = readSchema(classLoader, relativePath);
    // The loader is built from the schema text itself, and load is called with a null identifier.
    java.util.Optional<MetadataType> optionalMetadataType = typeLoaderFactory.apply(schemaContent).load(null);
    if (!optionalMetadataType.isPresent())
      throw new RuntimeException("Could not load Json Schema " + relativePath);
    // The loaded type is tagged with the caller's format before it is returned.
    return TypeParameterResolverUtil.setMetadataFormat(optionalMetadataType.get(), metadataFormat);
  }

  public static String makeRelativePath(String path) {
    // Removes only one leading slash: "/a/b.json" becomes "a/b.json", and "//x" becomes "/x".
    return path.startsWith("/") ? path.substring(1) : path;
  }

  public static List<TypedValue<String>> toList(Iterator<TypedValue<?>> iterator, MediaType mediaType, MediaType defaultMediaType) {
    List<TypedValue<String>> list = new ArrayList<>();
    // mediaType must be non-null because of Optional.of. The target charset is its charset, else
    // defaultMediaType's charset, else the JVM default.
    Charset encoding = resolveCharset(Optional.of(mediaType), defaultMediaType);
    iterator.forEachRemaining(v -> {
      TypedValue<String> stringTypedValue;
      // If the item already carries the target charset, it is read directly. Otherwise it is
      // decoded with its own charset, or the target one if it has none, and re-tagged. Each item
      // is consumed and closed, and the iterator is left exhausted.
      if (v.getDataType().getMediaType().getCharset().isPresent()
          && v.getDataType().getMediaType().getCharset().get().equals(encoding)) {
        stringTypedValue = consumeStringAndClose(v.getValue(), mediaType, encoding);
      }
      else {
        stringTypedValue = consumeStringTransformAndClose(v.getValue(),
                                                          v.getDataType().getMediaType().getCharset().orElse(encoding),
                                                          mediaType, encoding);
      }
      list.add(stringTypedValue);
    });
    return list;
  }

  public static Charset resolveCharset(Optional<MediaType> mediaType, MediaType defaultMediaType) {
    // Example: "application/json; charset=UTF-16" gives UTF-16, while a media type without a
    // charset falls back to the default type's charset and then to the JVM default.
    return mediaType.flatMap(MediaType::getCharset)
      .orElseGet(() -> defaultMediaType.getCharset().orElse(Charset.defaultCharset()));
  }

  public static TypedValue<?> getTypedValueOrNull(Object o) { return o != null ? TypedValue.of(o) : null; }


  /**
   * The media type of the response's Content-Type header, else the default one.
   */
  public static MediaType getMediaType(HttpResponse response, MediaType defaultMediaType) {
    String contentType = response.getHeaderValue("Content-Type");
    // A header that is missing, empty or all whitespace gives the default; anything else is
    // parsed, charset parameter included.
    return isBlank(contentType) ? defaultMediaType : MediaType.parse(contentType);
  }

  /**
   * The text of a JSON value, e.g. of an enum constant.
   */
  public static String stringValue(Object value) {
    return value == null ? null : value.toString();
  }
}
