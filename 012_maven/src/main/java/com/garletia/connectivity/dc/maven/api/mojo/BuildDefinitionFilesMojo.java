package com.garletia.connectivity.dc.maven.api.mojo;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.garletia.connectivity.datacloud.api.loader.DataCloudModelLoaderFactory;
import com.garletia.connectivity.datacloud.api.model.DataCloudConnectorModel;
import com.garletia.connectivity.datacloud.api.utils.DataCloudMetadataHelper;
import com.garletia.connectivity.dc.maven.internal.utils.ConnectionDefinitionTransformer;
import com.garletia.connectivity.linkweave.api.loader.LanguageModelLoader;
import com.garletia.connectivity.maven.api.model.Phase;
import com.garletia.connectivity.maven.api.model.Status;
import com.salesforce.dataconnectors.api.model.connection.Attribute;
import com.salesforce.dataconnectors.api.model.connection.ConnectionDefinition;
import com.salesforce.dataconnectors.api.model.execution.ExtractAttributes;
import com.salesforce.dataconnectors.api.model.metadata.ConnectorMetadata;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;
import org.jspecify.annotations.NullMarked;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.runtime.DataWeaveScriptingEngine;
import org.mule.weave.v2.runtime.SimpleModuleComponentFactory;

/**
 * Maven plugin for building DataCloud Connection definition file from connector source
 */
@Slf4j
@NullMarked
@Mojo(name = "buildDefinitionFiles",
    defaultPhase = LifecyclePhase.PREPARE_PACKAGE,
    requiresDependencyCollection = ResolutionScope.COMPILE,
    threadSafe = true)
public class BuildDefinitionFilesMojo extends AbstractDataCloudMojo {

  /**
   * The output directory for the connection definition file
   */
  @Parameter(property = "outputDirectory",
      defaultValue = "${project.build.directory}/classes/com/garletia/connectivity/datacloud/connector/")
  private String outputDirectory;

  /**
   * The name of the output ConnectionDefinition.json file
   */
  @Parameter(property = "connectionFileName",
      defaultValue = "ConnectionDefinition.json")
  private String connectionFileName;

  /**
   * The name of the output ExtractAttributes.json file
   */
  @Parameter(property = "attributesFileName",
      defaultValue = "ExtractAttributes.json")
  private String attributesFileName;

  /**
   * Path to external extractAttributes.json file for defining additional custom attributes
   */
  @Parameter(property = "externalAttributesPath",
      defaultValue = "src/main/resources/ExtractAttributes.json")
  private String externalAttributesPath;

  /**
   * Path to external ConnectionDefinition.json file for defining additional custom connection attributes
   */
  @Parameter(property = "connectionDefinitionPath",
      defaultValue = "src/main/resources/ConnectionDefinition.json")
  private String connectionDefinitionPath;

  @Override
  public void execute() throws MojoExecutionException {
    try {
      // getConnectorLocator and the model load both resolve resources through the thread's context
      // class loader, so all loading has to stay inside this block.
      withContextClassLoader(getCustomClassLoader(), () -> {
        DataWeaveScriptingEngine dataWeaveScriptingEngine =
            DataWeaveScriptingEngine.apply(SimpleModuleComponentFactory.apply());
        LanguageModelLoader<DataCloudConnectorModel, DataCloudConnectorModel.Builder> modelLoader =
            new LanguageModelLoader(dataWeaveScriptingEngine,
                new DataCloudModelLoaderFactory().create(),
                NameIdentifier.fromFQN("com::mulesoft::connectivity::datacloud::Metadata::DataCloudConnectorElement"));

        DataCloudConnectorModel connectorModel =
            modelLoader.loadConnector(getConnectorLocator());

        // Generate ConnectionDefinition from connector model
        var generatedConnectionDefinition = new ConnectionDefinitionTransformer(connectorModel).getConnectionDefinition();

        // Load external ConnectionDefinition attributes if available and merge with generated definition
        var externalConnectionDefinition = loadExternalConnectionDefinition();
        // Only the connection attributes of the external file are used; none of its other fields
        // reach the output.
        var mergedConnectionDefinition =
            mergeConnectionDefinitions(generatedConnectionDefinition, externalConnectionDefinition);

        // Write merged ConnectionDefinition to file
        Path connectionDefinitionfilePath =
            Path.of(outputDirectory, connectorModel.getName().toLowerCase()).resolve(connectionFileName);
        // Output goes into a subfolder named after the lower-cased connector name. With default
        // names, connector "Foo" writes <outputDirectory>/foo/ConnectionDefinition.json.
        writeDefinitionToFile(mergedConnectionDefinition, connectionDefinitionfilePath);

        // Generate extract attributes from the connector model
        List<Attribute> generatedAttributes =
            DataCloudMetadataHelper.getExtractAttributes(connectorModel);

        // Load external attributes if available and merge with generated ones
        var externalAttributes = loadExternalExtractAttributes();
        var mergedAttributes = mergeExtractAttributes(generatedAttributes, externalAttributes);

        // Write merged ExtractAttributes to file
        Path extractAttrFilePath =
            Path.of(outputDirectory, connectorModel.getName().toLowerCase()).resolve(attributesFileName);
        // This file goes in the same per-connector folder, as
        // <outputDirectory>/foo/ExtractAttributes.json for connector "Foo".
        writeDefinitionToFile(ExtractAttributes.builder()
            .extractAttributes(mergedAttributes)
            .build(), extractAttrFilePath);

        // Validate the merged ConnectionDefinition by creating a ConnectorMetadata
        validateGeneratedConnectionDefinition(connectorModel, mergedConnectionDefinition, mergedAttributes);

        // This runs only if validation passed. Both files are already written by then, so a failed
        // validation leaves them on disk.
        writeMojoResult(Phase.PACKAGE, Status.SUCCESS);
        return null;
      });
    } catch (Exception ex) {
      // This records the cause of the caught exception, not the exception itself. The thrown
      // message names ConnectionDefinition.json for any failure in the block, including the
      // ExtractAttributes steps.
      writeMojoResult(Phase.PACKAGE, Status.FAILURE, ex.getCause(), Collections.emptyMap());
      throw new MojoExecutionException("Failed to generate the ConnectionDefinition.json file: " + ex.getMessage(), ex);
    }
  }

  /**
   * Validation works only by constructing a ConnectorMetadata and discarding it, so any exception
   * from its constructor fails the build. The icon path passed is a fixed string such as
   * "/cdp/images/connectors/Foo.svg" and is not read from disk.
   */
  private static void validateGeneratedConnectionDefinition(DataCloudConnectorModel connectorModel,
                                                            ConnectionDefinition connectionDefinition,
                                                            List<Attribute> attributes) {
    new ConnectorMetadata(connectorModel.getName(), "/cdp/images/connectors/" + connectorModel.getName() + ".svg",
        connectionDefinition, ExtractAttributes.builder()
        .extractAttributes(attributes)
        .build());
  }

  private static <T> void writeDefinitionToFile(T data, Path filePath)
      throws MojoExecutionException {
    ObjectMapper objectMapper = createObjectMapper();
    try {
      // Creates the per-connector folder; a folder that already exists is not an error.
      Files.createDirectories(filePath.getParent());
    } catch (IOException e) {
      throw new MojoExecutionException(String.format("There was an error while creating parent directories of %s", filePath), e);
    }
    // Any file already at this path is overwritten.
    try(Writer writer = new FileWriter(filePath.toString())) {
      objectMapper.writeValue(writer, data);
    } catch (IOException e) {
      throw new MojoExecutionException(String.format("There was an error while writing to %s", filePath), e);
    }
  }

  /**
   * The same mapper settings are used both to read the external JSON files and to write the
   * output.
   */
  private static ObjectMapper createObjectMapper() {
    ObjectMapper objectMapper = new ObjectMapper();
    objectMapper.enable(SerializationFeature.INDENT_OUTPUT);
    objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    // This replaces the NON_NULL setting. NON_EMPTY also omits nulls, as well as empty strings,
    // collections and maps, so an empty attribute list is left out of the written JSON.
    objectMapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
    return objectMapper;
  }



  /**
   * Loads custom extractAttributes.json from the connector project if it exists.
   * This allows users to define custom attributes beyond what's in the connector model.
   */
  private List<Attribute> loadExternalExtractAttributes() throws MojoExecutionException {
    try {
      // Use configured path, relative to the Maven project base directory unless absolute
      Path externalFilePath;
      // A relative path resolves against the project base directory, not the working directory of
      // the build.
      if (Path.of(externalAttributesPath).isAbsolute()) {
        externalFilePath = Path.of(externalAttributesPath);
      } else {
        externalFilePath = project.getBasedir().toPath().resolve(externalAttributesPath);
      }

      // A missing file is normal and adds no attributes.
      if (!Files.exists(externalFilePath)) {
        return Collections.emptyList();
      }

      ObjectMapper objectMapper = createObjectMapper();
      ExtractAttributes externalExtractAttributes =
          objectMapper.readValue(externalFilePath.toFile(), ExtractAttributes.class);

      // A file with no "extractAttributes" list, or one holding JSON null, adds nothing.
      if (externalExtractAttributes == null || externalExtractAttributes.getExtractAttributes() == null) {
        return Collections.emptyList();
      }

      return externalExtractAttributes.getExtractAttributes();
    } catch (IOException e) {
      // Unreadable or malformed JSON only logs a warning, and the build goes on with the generated
      // attributes alone.
      log.warn("Failed to load external extractAttributes.json: {}", e.getMessage());
      return Collections.emptyList();
    }
  }

  /**
   * Merges generated attributes with external attributes.
   * External attributes override generated attributes with the same name and add new attributes.
   */
  private List<Attribute> mergeExtractAttributes(List<Attribute> generatedAttributes,
                                                 List<Attribute> externalAttributes) {
    // The map is keyed by attribute name, so output order follows HashMap iteration rather than
    // input order. A later entry replaces an earlier one with the same name, including duplicates
    // inside one list.
    Map<String, Attribute> mergedAttributes = new HashMap<>();

    // First add all generated attributes
    for (Attribute attr : generatedAttributes) {
      mergedAttributes.put(attr.getName(), attr);
    }

    // Then override/add external attributes
    for (Attribute attr : externalAttributes) {
      String key = attr.getName();
      if (mergedAttributes.containsKey(key)) {
        log.info("External attribute '{}' overrides generated attribute", key);
      }
      mergedAttributes.put(key, attr);
    }

    List<Attribute> result = new ArrayList<>(mergedAttributes.values());
    // Example: 3 generated and 2 external attributes sharing one name log "3 generated + 2
    // external = 4 total".
    log.info("Merged attributes: {} generated + {} external = {} total",
        generatedAttributes.size(), externalAttributes.size(), result.size());

    return result;
  }

  /**
   * Loads custom ConnectionDefinition.json from the connector project if it exists.
   * This allows users to define custom connection attributes beyond what's in the connector model.
   */
  private ConnectionDefinition loadExternalConnectionDefinition() {
    try {
      // Use configured path, relative to the Maven project base directory unless absolute
      Path externalFilePath;
      if (Path.of(connectionDefinitionPath).isAbsolute()) {
        externalFilePath = Path.of(connectionDefinitionPath);
      } else {
        // A relative path resolves against the project base directory, as for the extract
        // attributes file.
        externalFilePath = project.getBasedir().toPath().resolve(connectionDefinitionPath);
      }

      if (!Files.exists(externalFilePath)) {
        log.debug("No external ConnectionDefinition file found at: {}", externalFilePath);
        // Both a missing file and an unreadable one return null. mergeConnectionDefinitions treats
        // null as "use the generated definition unchanged".
        return null;
      }

      ObjectMapper objectMapper = createObjectMapper();
      ConnectionDefinition externalConnectionDefinition =
          objectMapper.readValue(externalFilePath.toFile(), ConnectionDefinition.class);

      log.info("Loaded external ConnectionDefinition from: {}", externalFilePath);
      return externalConnectionDefinition;
    } catch (IOException e) {
      log.warn("Failed to load external ConnectionDefinition.json: {}", e.getMessage());
      return null;
    }
  }

  /**
   * Merges generated ConnectionDefinition with external ConnectionDefinition attributes.
   * External connection attributes override generated attributes with the same name and add new attributes.
   * All other fields from the generated connector are preserved.
   */
  private ConnectionDefinition mergeConnectionDefinitions(ConnectionDefinition generatedDefinition,
                                                          ConnectionDefinition externalDefinition) {
    if (externalDefinition == null) {
      log.info("No external ConnectionDefinition found, using generated definition");
      return generatedDefinition;
    }

    log.info("Merging external ConnectionDefinition attributes with generated definition (external attributes take precedence)");

    // If external definition has no connection attributes, return generated definition as-is
    if (externalDefinition.getConnectionAttributes() == null ||
        externalDefinition.getConnectionAttributes().isEmpty()) {
      // An external file with a null or empty attribute list changes nothing, even if its other
      // fields are set.
      log.info("External ConnectionDefinition has no connection attributes, using generated definition");
      return generatedDefinition;
    }

    // Merge connection attributes: external attributes override generated ones with the same name
    List<Attribute> generatedAttributes = generatedDefinition.getConnectionAttributes() != null
        ? generatedDefinition.getConnectionAttributes()
        : Collections.emptyList();

    List<Attribute> externalAttributes = externalDefinition.getConnectionAttributes();

    // Every other field is copied explicitly from the generated definition below. Any
    // ConnectionDefinition field not listed in the builder is dropped from the output.
    List<Attribute> mergedAttributes = mergeConnectionAttributes(generatedAttributes, externalAttributes);

    // Create merged ConnectionDefinition with all fields from generated definition
    return ConnectionDefinition.builder()
        .name(generatedDefinition.getName())
        .label(generatedDefinition.getLabel())
        .description(generatedDefinition.getDescription())
        .ingressDescription(generatedDefinition.getIngressDescription())
        .egressDescription(generatedDefinition.getEgressDescription())
        .releaseLevel(generatedDefinition.getReleaseLevel())
        .features(generatedDefinition.getFeatures())
        .accessCheck(generatedDefinition.getAccessCheck())
        .featuresConfig(generatedDefinition.getFeaturesConfig())
        .customErrorLabels(generatedDefinition.getCustomErrorLabels())
        .connectionAttributes(mergedAttributes)
        .build();
  }

  /**
   * Merges generated connection attributes with external connection attributes.
   * External attributes override generated attributes with the same name and add new attributes.
   */
  private List<Attribute> mergeConnectionAttributes(List<Attribute> generatedAttributes,
                                                     List<Attribute> externalAttributes) {
    // Generated attributes come first in the stream, so the merge function gets the generated
    // value first and keeps the later one, which means external wins. Duplicates inside one list
    // also resolve to the later entry and log the same line. Result order follows the HashMap, not
    // the input.
    Map<String, Attribute> mergedAttributes = Stream.concat(generatedAttributes.stream(), externalAttributes.stream())
        .collect(Collectors.toMap(Attribute::getName, Function.identity(),
            (generated, external) -> {
              log.info("External connection attribute '{}' overrides generated attribute", external.getName());
              return external;
            }));

    List<Attribute> result = new ArrayList<>(mergedAttributes.values());
    // Example: 4 generated and 1 external attribute with a new name log "4 generated + 1 external
    // = 5 total".
    log.info("Merged connection attributes: {} generated + {} external = {} total",
        generatedAttributes.size(), externalAttributes.size(), result.size());

    return result;
  }
}
