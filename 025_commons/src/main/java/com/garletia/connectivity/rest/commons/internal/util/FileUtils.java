/*
 * Reads a classpath resource through the given class loader and returns its whole content as a
 * string, turning any failure into an unchecked exception.
 */
package com.garletia.connectivity.rest.commons.internal.util;

import java.io.InputStream;

import org.mule.runtime.core.api.util.IOUtils;

public class FileUtils {

  private FileUtils() {}

  public static String readFile(ClassLoader classLoader, String path) {
    try (InputStream in = classLoader.getResourceAsStream(path)) {
      if (in == null) {
        throw new IllegalArgumentException("Could not find file at " + path);
      }

      return IOUtils.toString(in);
    } catch (Exception e) {
      // The missing-resource IllegalArgumentException is also caught here, so callers always
      // receive it wrapped in a RuntimeException.
      throw new RuntimeException(e);
    }
  }
}
