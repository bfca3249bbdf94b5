package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

import com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils;

import java.nio.file.Path;

/**
 * A type schema file named by the descriptor: the directory it is resolved against and its path as written.
 */
public class SchemeDescriptor {

  private final Path basePath;
  private final Path relativePath;
  private final String rawSchema;

  public SchemeDescriptor(Path basePath, Path relativePath, String rawSchema) {
    this.basePath = basePath;
    this.relativePath = relativePath;
    this.rawSchema = rawSchema;
  }

  public Path getBasePath() {
    return basePath;
  }

  public Path getRelativePath() {
    return relativePath;
  }

  public String getRawSchema() {
    return rawSchema;
  }

  /** The schema text given inline, or else the content of the file, or null when it cannot be read. */
  public String getContent() {
    if (rawSchema != null) {
      return rawSchema;
    }
    return DescriptorParserUtils.getSchemaContent(getPath());
  }

  /** The schema file resolved against the base path. */
  public Path getPath() {
    return basePath == null ? relativePath : basePath.resolve(relativePath);
  }
}
