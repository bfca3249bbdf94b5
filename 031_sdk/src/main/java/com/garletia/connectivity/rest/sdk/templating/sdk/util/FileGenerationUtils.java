/*
 * Chooses file names for operation schemas and writes the schemas to disk. generateSchemaName
 * records each chosen name in the caller's typeSchemaNames map, so repeated calls for the same
 * schema return the same name. It tries three names in turn, accepting the first with no existing
 * file: a JSON $ref definition name, a name built from the operation path resources, then one from
 * the operation's internal name. writeSchema then writes the raw schema under a name, and never
 * overwrites an existing file.
 */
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

/**
 * Utilities to name and write schema files.
 */
public class FileGenerationUtils {

  private static final String JSON_REF_PROPERTY = "$ref";
  /**
   * Captures everything after #/definitions/, so "#/definitions/User" yields User.
   */
  private static final Pattern TYPE_DEF_NAME_PATTERN = Pattern.compile("#/definitions/(.*)");

  /**
   * An existing file is left as it is, so the first write for a name wins. JSON schemas are
   * re-indented with two spaces, and other schemas are written unchanged in UTF-8. An IOException
   * is rethrown as IllegalArgumentException naming the directory.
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
      throw new IllegalArgumentException("Path " + outputDir + " is invalid.", e);
    }
  }

  public static enum SchemaNameType {
    INPUT, OUTPUT, PART
  }

  public static String generateSchemaName(TypeSchema source, ConnectorOperation operation,
                                          SchemaNameType nameType, String partName,
                                          Path outputDir,
                                          Map<TypeSchema, String> typeSchemaNames) {
    // A schema already named returns its recorded name without checking the disk, because its file
    // may have been written since.
    if (typeSchemaNames.containsKey(source)) {
      return typeSchemaNames.get(source);
    }

    String jsonRef = getJsonRefProperty(source);
    if (jsonRef != null) {
      // The ref name is passed through XmlUtils.getXmlName and given a json or xsd extension; if
      // that file already exists, the path-based names are tried instead.
      String refSchemaName = XmlUtils.getXmlName(jsonRef) + "." + getExtension(source);
      if (!outputDir.resolve(refSchemaName).toFile().exists()) {
        typeSchemaNames.put(source, refSchemaName);
        return refSchemaName;
      }
    }

    String suffix = getSchemaSuffix(source, nameType, partName);

    // Path resources are joined with hyphens, the suffix is appended, and the result is
    // lowercased. If the resources are users and orders for a JSON input, the name is
    // users-orders-input-schema.json.
    String resourcesSchemaName =
        (String.join("-", OperationNamingUtils.getPathResources(operation.getPath())) + suffix)
            .toLowerCase();

    if (!outputDir.resolve(resourcesSchemaName).toFile().exists()) {
      typeSchemaNames.put(source, resourcesSchemaName);
      return resourcesSchemaName;
    }

    // Unlike the resource-based name, this one keeps the internal name's case.
    String operationSchemaName = operation.getInternalName() + suffix;

    if (!outputDir.resolve(operationSchemaName).toFile().exists()) {
      typeSchemaNames.put(source, operationSchemaName);
      return operationSchemaName;
    }

    // Reached only when all candidate names already exist as files.
    throw new IllegalArgumentException("Could not generate name for schema.");
  }

  private static String getJsonRefProperty(TypeSchema source) {

    // Only JSON and custom schemas are parsed, and their raw text must be a JSON object for
    // JSONObject to accept it.
    if (source instanceof JsonTypeSchema || source instanceof CustomTypeSchema) {
      JSONObject jsonSchema = new JSONObject(source.getRawSchema());

      if (jsonSchema.keySet().contains(JSON_REF_PROPERTY)) {
        String ref = jsonSchema.getString(JSON_REF_PROPERTY);

        Matcher refMatcher = TYPE_DEF_NAME_PATTERN.matcher(ref);

        if (refMatcher.find()) {
          String name = refMatcher.group(1);

          // Definitions named root or schema, in any case, give no name, so the caller falls back
          // to the path-based names.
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
    // Each of the three name types has its own suffix; the trailing dot is joined to the extension
    // below.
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
      // With part name body and type PART, the suffix becomes "-" plus getXmlName("body") plus
      // "-part-input-schema.", then the extension.
      schemaSuffix = "-" + XmlUtils.getXmlName(partName) + schemaSuffix;
    }
    return schemaSuffix + getExtension(source);
  }


  private static String getExtension(TypeSchema source) {
    // Only XML, JSON and custom schemas get an extension, matching supportsSchemaGeneration; any
    // other schema makes name generation throw.
    if (source instanceof XmlTypeSchema) {
      return "xsd";
    } else if (source instanceof JsonTypeSchema || source instanceof CustomTypeSchema) {
      return "json";
    } else {
      throw new IllegalArgumentException("Type Schema class doesn't support typeSchema generation.");
    }
  }

  public static boolean supportsSchemaGeneration(TypeSchema source) {
    return (source instanceof XmlTypeSchema) || (source instanceof JsonTypeSchema)
        || (source instanceof CustomTypeSchema);
  }
}
