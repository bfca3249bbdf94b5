package com.garletia.connectivity.rest.commons.internal.util;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.mule.runtime.api.exception.MuleRuntimeException;
import org.mule.runtime.api.i18n.I18nMessageFactory;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.streaming.CursorProvider;
import org.mule.runtime.api.streaming.bytes.CursorStreamProvider;
import org.mule.runtime.core.api.functional.Either;
import org.mule.runtime.core.api.util.IOUtils;

/**
 * Utilities to work with Rest content
 *
 */
public final class RestUtils {

  private RestUtils() {}

  /**
   * Closes the given {@code stream} if it is a {@link CursorProvider} or an {@link InputStream}; otherwise does nothing.
   *
   * @param stream the content to close
   */
  public static void closeStream(Object stream) {
    // Anything other than these two types is ignored, including null.
    if (stream instanceof CursorProvider) {
      ((CursorProvider) stream).close();
      ((CursorProvider) stream).releaseResources();
    } else if (stream instanceof java.io.InputStream) {
      IOUtils.closeQuietly(((java.io.InputStream) stream));
    }
  }

  /**
   * Consumes the {@code stream} contents as a {@link String} and closes it.
   *
   * @param stream the content to consume
   * @param targetMediaType the resulting media type
   * @param targetCharset the resulting charset
   * @return the resulting String
   */
  public static TypedValue<String> consumeStringAndClose(Object stream, MediaType targetMediaType, Charset targetCharset) {
    // The source charset equals the target charset, so bytes are decoded with targetCharset and no
    // transcoding happens.
    return consumeStringTransformAndClose(stream, targetCharset, targetMediaType, targetCharset);
  }

  /**
   * Consume all items of the {@code iterator} and wraps each of them as {@link TypedValue} with a specific
   * {@link MediaType} and {@link Charset}
   *
   * @param iterator input {@link Iterator}
   * @return a list of {@link TypedValue}
   */
  public static List<TypedValue<String>> toList(Iterator<TypedValue<?>> iterator) {
    List<TypedValue<String>> list = new ArrayList<>();
    // Each item is decoded with the charset of its own media type. An item without one throws and
    // aborts the whole list, leaving later items unconsumed.
    iterator.forEachRemaining(v -> {
      TypedValue<String> stringTypedValue =
          consumeStringAndClose(v.getValue(), v.getDataType().getMediaType(), v.getDataType().getMediaType().getCharset()
              .orElseThrow(() -> new MuleRuntimeException(I18nMessageFactory.createStaticMessage(
                                                                              "Charset is required in order to process items"))));

      list.add(stringTypedValue);
    });
    return list;
  }

  public static String stringValue(Object o) {
    if (o == null) {
      return null;
    }
    if (o instanceof String) {
      return (String) o;
    } else if (o instanceof Integer | o instanceof Long | o instanceof Double) {
      // Uses the default locale without grouping or a fraction cap, so 10000000.0 gives "10000000"
      // rather than "1.0E7". The decimal separator follows that locale.
      NumberFormat numberFormat = NumberFormat.getInstance();
      numberFormat.setMaximumFractionDigits(Integer.MAX_VALUE);
      numberFormat.setGroupingUsed(false);
      return numberFormat.format(o);

    } else {
      return String.valueOf(o);
    }
  }

  private static TypedValue<String> consumeStringTransformAndClose(Object stream, Charset sourceCharset,
                                                                   MediaType targetMediaType, Charset targetCharset) {
    if (stream == null) {
      // A null stream yields an empty string, never null.
      return toTypedValue("", targetMediaType, targetCharset);
    }

    if (stream instanceof String) {
      return toTypedValue((String) stream, targetMediaType, targetCharset);
    }

    final Either<CursorStreamProvider, InputStream> content;
    if (stream instanceof CursorStreamProvider) {
      content = Either.left((CursorStreamProvider) stream);
    } else if (stream instanceof InputStream) {
      content = Either.right((InputStream) stream);
    } else {
      // Only null, String, CursorStreamProvider and InputStream are accepted.
      throw new IllegalArgumentException("Cannot consume stream of unsupported type: " + stream.getClass().getName());
    }

    // The cursor is closed by doConsumeAndClose. The provider is then closed and released in
    // finally, even when reading fails.
    return content.reduce(provider -> {
      try {
        return doConsumeAndClose(provider.openCursor(), sourceCharset, targetMediaType, targetCharset);
      } finally {
        closeStream(provider);
      }
    }, in -> doConsumeAndClose(in, sourceCharset, targetMediaType, targetCharset));
  }

  private static TypedValue<String> doConsumeAndClose(InputStream stream, Charset sourceCharset,
                                                      MediaType targetMediaType, Charset targetCharset) {
    try {
      return toTypedValue(IOUtils.toString(stream, sourceCharset), targetMediaType, targetCharset);
    } finally {
      IOUtils.closeQuietly(stream);
    }
  }

  /**
   * Wraps the given {@code value} into a {@link TypedValue}
   *
   * @param value the value to wrap
   * @param mediaType the value's media type
   * @param encoding the value's encoding
   * @return the {@link TypedValue}
   */
  public static TypedValue<String> toTypedValue(String value, MediaType mediaType, Charset encoding) {
    return new TypedValue<>(value, DataType.builder().mediaType(mediaType).charset(encoding).build());
  }
}
