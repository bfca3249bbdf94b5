package com.garletia.connectivity.linkweave.api.interpreter;

import java.util.Map;

/**
 * The format (mime type) and reader or writer properties used to pass values to and from
 * DataWeave.
 */
public class ReaderWriterConfig {

  private final String mimeType;
  private final Map<String, Object> properties;

  public ReaderWriterConfig(String mimeType, Map<String, Object> properties) {
    this.mimeType = mimeType;
    this.properties = properties;
  }

  public String getMimeType() {
    return mimeType;
  }

  public Map<String, Object> getProperties() {
    return properties;
  }
}
