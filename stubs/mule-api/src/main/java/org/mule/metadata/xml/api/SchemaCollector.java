/*
 * Stand-in for the extension host's metadata type model: the XML schemas a loader reads, by name.
 */
package org.mule.metadata.xml.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SchemaCollector {

  private final Map<String, byte[]> schemas = new LinkedHashMap<>();

  private SchemaCollector() {}

  public static SchemaCollector getInstance() {
    return new SchemaCollector();
  }

  public SchemaCollector addSchema(String name, InputStream schema) {
    try (InputStream in = schema) {
      schemas.put(name, in.readAllBytes());
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return this;
  }

  public Map<String, byte[]> getSchemas() {
    return schemas;
  }
}
