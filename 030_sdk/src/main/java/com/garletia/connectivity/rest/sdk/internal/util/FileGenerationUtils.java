package com.garletia.connectivity.rest.sdk.internal.util;

import com.google.common.base.Charsets;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema.CustomTypeSchema;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema.JsonTypeSchema;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema.TypeSchema;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema.XmlTypeSchema;
import com.garletia.connectivity.rest.sdk.internal.webapi.util.OperationNamingUtils;
import com.garletia.connectivity.rest.sdk.internal.webapi.util.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Naming and writing of schema files exported next to the generated connector.
 */
public class FileGenerationUtils {

  private static final String JSON_REF_PROPERTY = "$ref";
  /**
   * Greedy group: "#/definitions/Pet" yields "Pet", and "#/definitions/a/b" yields "a/b".
   */
  private static final Pattern TYPE_DEF_NAME_PATTERN = Pattern.compile("#/definitions/(.*)");

  /**
   * Writes a {@link TypeSchema} into the given directory, unless a file with the given name already exists there.
   *
   * @param source the {@code TypeSchema} from which the schema will be written
   * @param outputDir the directory where the file will be stored
   * @param schemaName the name of the file to write
   */
  public static void writeSchema(TypeSchema source, Path outputDir, String schemaName) {
    try {
      File file = outputDir.resolve(schemaName).toFile();
      // The first schema written under a name wins; later writes to the same name are ignored.
      if (file.exists()) {
        // do not overwrite and re-write schema with the given location.
        return;
      }

      String schemaString = source.getRawSchema();

      if (source instanceof JsonTypeSchema) {
        // JSON is reparsed and pretty-printed with 2-space indent; XML and custom schemas are
        // written as-is. Content that is not a JSON object throws an unchecked JSONException here.
        JSONObject jObject = new JSONObject(schemaString);
        schemaString = jObject.toString(2);
      }
      // write file
      org.apache.commons.io.FileUtils.writeStringToFile(file, schemaString, Charsets.UTF_8);
    } catch (IOException e) {
      // IO failures surface as IllegalArgumentException naming the output directory.
      throw new IllegalArgumentException(String.format("Path %s is invalid.", outputDir), e);
    }
  }

  public enum SchemaNameType {
    INPUT, OUTPUT, PART;
  }

  /**
   * Generates the name of the schema.
   * The name is deducted and used to map the schema from the expects/returns from the operation
   *
   * @param source the TypeSchema from which the schema name will be inferred
   * @param operation the operation being processed
   * @param nameType the type of the generated name to decide the suffix of the schema
   * @param outputDir the directory where the schemas should be placed
   * @param typeSchemaNames the collection containing the typeSchemas for the corresponding operations
   * @return file system friendly name for the TypeSchema mapped to an operation.
   *
   * @throws IllegalArgumentException if the a TypeSchema repeated already existing resources
   */
  public static String  generateSchemaName(TypeSchema source, ConnectorOperation operation, SchemaNameType nameType,
                                          String partName, Path outputDir, Map<TypeSchema, String> typeSchemaNames) {

    // Memoized per TypeSchema, so a schema shared by several operations always maps to a single
    // file name.
    if (typeSchemaNames.containsKey(source)) {
      return typeSchemaNames.get(source);
    }

    // We will first try to see if we can generate a schema based in the $ref from the JSON schema
    String jsonRef = getJsonRefProperty(source);
    // Candidates are tried in order ($ref name, path resources, operation name); each one is
    // checked only against files already on disk.
    if (jsonRef != null) {
      String refSchemaName = XmlUtils.getXmlName(jsonRef) + "." + getExtension(source);
      if (!outputDir.resolve(refSchemaName).toFile().exists()) {
        typeSchemaNames.put(source, refSchemaName);
        return refSchemaName;
      }
    }

    // In case we don't have a $ref that worked, we will try our more optimal name for resources
    // that uses the resource path
    String suffix = getSchemaSuffix(source, nameType, partName);
    // Only the resource-based name is lowercased; the operation-based name keeps its case.
    String resourcesSchemaName = (String.join("-", OperationNamingUtils.getPathResources(operation.getPath()))
        + suffix).toLowerCase();
    if (!outputDir.resolve(resourcesSchemaName).toFile().exists()) {
      typeSchemaNames.put(source, resourcesSchemaName);
      return resourcesSchemaName;
    }

    // if failed, we try to use the operation name
    String operationSchemaName = operation.getInternalName() + suffix;
    if (!outputDir.resolve(operationSchemaName).toFile().exists()) {
      typeSchemaNames.put(source, operationSchemaName);
      return operationSchemaName;
    }

    // Reached only when all three candidate files already exist.
    throw new IllegalArgumentException("Could not generate name for schema.");
  }

  private static String getJsonRefProperty(TypeSchema source) {
    // Only a top-level $ref of a JSON or custom schema is considered. getString throws if $ref is
    // not a string.
    if (source instanceof JsonTypeSchema || source instanceof CustomTypeSchema) {
      JSONObject jsonSchema = new JSONObject(source.getRawSchema());
      if (jsonSchema.keySet().contains(JSON_REF_PROPERTY)) {
        String ref = jsonSchema.getString(JSON_REF_PROPERTY);
        Matcher refMatcher = TYPE_DEF_NAME_PATTERN.matcher(ref);
        if (refMatcher.find()) {
          final String name = refMatcher.group(1);
          // "root" and "schema" (in any case) are rejected, which forces the path-based naming
          // instead.
          if (!name.equalsIgnoreCase("root") && !name.equalsIgnoreCase("schema")) {
            return name;
          }
        }
      }

    }
    return null;
  }

  /**
   * Example: INPUT, blank partName, JSON schema gives "-input-schema.json". A non-blank part name
   * is inserted before the type suffix.
   */
  private static String getSchemaSuffix(TypeSchema source, SchemaNameType nameType, String partName){
    String schemaSuffix = "";
    switch (nameType) {
      case INPUT:
        schemaSuffix = "-input-schema.";
        break;
      case OUTPUT:
        schemaSuffix = "-output-schema.";
        break;
      case PART:
        schemaSuffix = "-part-input-schema.";
        break;
    }

    if (StringUtils.isNotBlank(partName)) {
      schemaSuffix = "-" + XmlUtils.getXmlName(partName) + schemaSuffix;
    }

    return schemaSuffix + getExtension(source);
  }

  /**
   * Throws for unsupported schema kinds; callers should check supportsSchemaGeneration first.
   */
  private static  String getExtension(TypeSchema source) {
    if (source instanceof XmlTypeSchema) {
      return "xsd";
    } else if (source instanceof JsonTypeSchema || source instanceof CustomTypeSchema) {
      return "json";
    } else {
      throw new IllegalArgumentException("Type Schema class doesn't support typeSchema generation.");
    }
  }

  /**
   * Checks if the {@link TypeSchema} supports schema export
   * @param source the schema {@code TypeSchema} which will be exported to a file
   * @return {@code true} if the schema support writing to a file, {@code false} otherwise
   */
  public static boolean supportsSchemaGeneration(TypeSchema source) {
    // Must list the same schema kinds that getExtension accepts.
    return source instanceof XmlTypeSchema || source instanceof JsonTypeSchema || source instanceof CustomTypeSchema;
  }
}
