/*
 * Builds the file name and path for a per-parameter JSON schema, and writes that schema as a
 * draft-04 string enum. Callers chain getSchemaFileName, getSchemaRelativePath and
 * getSchemaAbsolutePath to get a target under base/schemaTypes. They then pass it to
 * writeEnumSchemaFile, which creates missing directories and streams the JSON through Jackson.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public class SchemaWriterUtils {

  private static final String SCHEMA_FILE_NAME = "%s_%s.json";
  private static final String SCHEMA_RELATIVE_PATH = "schemaTypes";

  /**
   * Joins the two parts with an underscore: operation "getUsers" and parameter "status" give
   * "getUsers_status.json".
   */
  public static String getSchemaFileName(String operationId, String parameterName) {
    return String.format(SCHEMA_FILE_NAME, operationId, parameterName);
  }

  public static Path getSchemaRelativePath(String schemaFileName) {
    return Paths.get(SCHEMA_RELATIVE_PATH, schemaFileName);
  }

  public static Path getSchemaAbsolutePath(Path basePath, Path schemaRelativePath) {
    return basePath.resolve(schemaRelativePath);
  }

  public static void writeEnumSchemaFile(Path schemaAbsolutePath, List<String> postFieldListOfValues,
      String parameterDescription) {
    try {
      // Parent directories are created first so opening the writer does not fail on a new output
      // tree; directories that already exist are left as they are.
      Files.createDirectories(schemaAbsolutePath.getParent());
      try (var writer = Files.newBufferedWriter(schemaAbsolutePath)) {
        writeEnumSchemaContent(postFieldListOfValues, parameterDescription, writer);
      }
    } catch (IOException e) {
      // Any I/O failure is rethrown unchecked, carrying the path, values and description so the
      // failing schema can be identified.
      throw new RuntimeException(String.format("There was an error while creating the schema file. Schema absolute path: %s, enum values: %s, parameter description: %s.",
          schemaAbsolutePath, postFieldListOfValues, parameterDescription), e);
    }
  }

  private static void writeEnumSchemaContent(List<String> postFieldListOfValues, String parameterDescription,
      Writer writer)
      throws IOException {
    JsonFactory factory = JsonFactory.builder().build();
    JsonGenerator generator = factory.createGenerator(writer);
    generator.useDefaultPrettyPrinter();
    generator.writeStartObject();
    generator.writeStringField("$schema", "http://json-schema.org/draft-04/schema#");
    generator.writeStringField("title", parameterDescription);
    generator.writeStringField("type", "string");
    generator.writeFieldName("enum");
    // Writes every list value into one JSON string array; an empty list yields "enum": [].
    generator.writeArray(postFieldListOfValues.toArray(new String[0]), 0, postFieldListOfValues.size());
    generator.writeEndObject();
    generator.close();
  }
}
