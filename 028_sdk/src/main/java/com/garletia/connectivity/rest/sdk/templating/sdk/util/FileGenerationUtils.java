package com.garletia.connectivity.rest.sdk.templating.sdk.util;

import com.google.common.base.Charsets;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema.CustomTypeSchema;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema.JsonTypeSchema;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema.TypeSchema;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema.XmlTypeSchema;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.util.OperationNamingUtils;
import com.garletia.connectivity.rest.sdk.internal.webapi.util.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class FileGenerationUtils {

  /**
   * A file that already exists is left untouched, so the first schema written under a name wins.
   * JSON schemas are re-serialized with a two-space indent. Only an IOException is wrapped as
   * IllegalArgumentException; a JSON parse error propagates as is.
   */
  public static void writeSchema(TypeSchema source, Path outputDir, String schemaName) {
    try {
      File file = outputDir.resolve(schemaName).toFile();

      if (file.exists()) {
        return;
      }

      String schemaString = source.getRawSchema();
      if (source instanceof JsonTypeSchema) {
        JSONObject jObject = new JSONObject(schemaString);
        schemaString = jObject.toString(2);
      }
      FileUtils.writeStringToFile(file, schemaString, Charsets.UTF_8);
    } catch (IOException e) {
      throw new IllegalArgumentException(String.format("Path %s is invalid.", outputDir), e);
    }
  }

  public enum SchemaNameType {
    INPUT, OUTPUT, PART
  }

  private static final String JSON_REF_PROPERTY = "$ref";
  private static final Pattern TYPE_DEF_NAME_PATTERN = Pattern.compile("#/definitions/(.*)");

  /**
   * Generates a schema name for use when creating files
   *
   * @param source source JSON/XML type schema
   * @param operation operation with which the schema is linked
   * @param nameType type of schema name to be generated
   * @param partName if generating schema names for parts, the parameter's name
   * @param outputDir directory for root module files. Used to verify that schema name doesn't
   * already exist
   * @param typeSchemaNames names already assigned to type schemas
   * @return the schema name to use
   */
  public static String generateSchemaName(TypeSchema source, ConnectorOperation operation,
      SchemaNameType nameType, String partName, Path outputDir,
      Map<TypeSchema, String> typeSchemaNames) {
    // if this type schema has already been used, return the name already associated to it
    if (typeSchemaNames.containsKey(source)) {
      // The map is checked first, so a schema that was already named always gets the same file
      // name and is written only once.
      return typeSchemaNames.get(source);
    }

    // attempt to generate a name based on refs
    String jsonRef = getJsonRefProperty(source);
    // A "$ref" such as "#/definitions/Pet" gives the XML name of "Pet" plus ".json". If that file
    // already exists, naming falls through to the path-based name, then to the operation name.
    if (jsonRef != null) {
      String refSchemaName = XmlUtils.getXmlName(jsonRef) + "." + getExtension(source);
      if (!outputDir.resolve(refSchemaName).toFile().exists()) {
        typeSchemaNames.put(source, refSchemaName);
        return refSchemaName;
      }
    }

    // get path-based suffix and name, then add to map if unused
    String suffix = getSchemaSuffix(source, nameType, partName);
    // The suffix already ends in the extension, for example "-input-schema.json", so the whole
    // name is lower-cased, extension included.
    String resourcesSchemaName = (String.join("-",
        OperationNamingUtils.getPathResources(operation.getPath())) + suffix).toLowerCase();
    if (!outputDir.resolve(resourcesSchemaName).toFile().exists()) {
      typeSchemaNames.put(source, resourcesSchemaName);
      return resourcesSchemaName;
    }

    // get operation internal name and append suffix, add to map if unused
    String operationSchemaName = operation.getInternalName() + suffix;
    if (!outputDir.resolve(operationSchemaName).toFile().exists()) {
      typeSchemaNames.put(source, operationSchemaName);
      return operationSchemaName;
    }

    // if all naming techniques are used up without success, throw exception
    throw new IllegalArgumentException("Could not generate name for schema.");
  }

  /**
   * The name of a schema file for a resolver: the "$ref" definition name when there is one, else the
   * internal name followed by the suffix of the name type (callers keep the names already given).
   */
  public static String generateSchemaName(TypeSchema source, String internalName, SchemaNameType nameType,
      String partName) {
    String jsonRef = getJsonRefProperty(source);
    if (jsonRef != null) {
      return XmlUtils.getXmlName(jsonRef) + "." + getExtension(source);
    }
    return internalName + getSchemaSuffix(source, nameType, partName);
  }

  /**
   * If the source TypeSchema is JSON or custom, try to retrieve a definition name from its "$ref" property
   *
   * @param source source TypeSchema object
   * @return definition name referenced by the "$ref" property if present and not "root" or "schema", otherwise null
   */
  private static String getJsonRefProperty(TypeSchema source) {
    if ((source instanceof JsonTypeSchema) || (source instanceof CustomTypeSchema)) {
      JSONObject jsonSchema = new JSONObject(source.getRawSchema());
      if (jsonSchema.keySet().contains(JSON_REF_PROPERTY)) {
        // getString throws if "$ref" is present but is not a string.
        String ref = jsonSchema.getString(JSON_REF_PROPERTY);
        Matcher refMatcher = TYPE_DEF_NAME_PATTERN.matcher(ref);
        // Because find() is used, any prefix before "#/definitions/" is allowed. The greedy group
        // keeps everything after that marker, including further slashes.
        if (refMatcher.find()) {
          String name = refMatcher.group(1);
          if (!name.equalsIgnoreCase("root") && !name.equalsIgnoreCase("schema")) {
            return name;
          }
        }
      }
    }
    return null;
  }

  private static String getSchemaSuffix(TypeSchema source, SchemaNameType nameType,
      String partName) {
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
      default:
        break;
    }
    // With a part name, the suffix becomes "-" + the part's XML name + "-input-schema." and so on.
    // The extension is appended after the trailing dot.
    if (StringUtils.isNotBlank(partName)) {
      schemaSuffix = "-" + XmlUtils.getXmlName(partName) + schemaSuffix;
    }

    return schemaSuffix + getExtension(source);
  }

  /**
   * This must accept the same types as supportsSchemaGeneration. Any other type throws here.
   */
  private static String getExtension(TypeSchema source) {
    if (source instanceof XmlTypeSchema) {
      return "xsd";
    } else if ((source instanceof JsonTypeSchema) || (source instanceof CustomTypeSchema)) {
      return "json";
    } else {
      throw new IllegalArgumentException(
          "Type Schema class doesn't support" + " typeSchema generation.");
    }
  }

  public static boolean supportsSchemaGeneration(TypeSchema source) {
    return (source instanceof XmlTypeSchema)
        || (source instanceof JsonTypeSchema)
        || (source instanceof CustomTypeSchema);
  }

}
