/* Stand-in for the extension host API type IOUtils: only the members this project calls, written from its callers. */
package org.mule.runtime.api.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;

public class IOUtils {

  protected IOUtils() {}

  public static byte[] toByteArray(InputStream input) {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      input.transferTo(out);
      return out.toByteArray();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public static String toString(InputStream input) {
    return toString(input, Charset.defaultCharset());
  }

  public static String toString(InputStream input, Charset charset) {
    return new String(toByteArray(input), charset);
  }

  public static String toString(InputStream input, String charset) {
    return toString(input, Charset.forName(charset));
  }

  public static void closeQuietly(java.io.Closeable closeable) {
    try {
      if (closeable != null) {
        closeable.close();
      }
    } catch (IOException e) {
      // ignored, as the name says
    }
  }
}
