/*
 * Maven goal, by default bound to prepare-package, that loads a flow connector model from the
 * DataWeave reference dwRef and writes files derived from it under staticModelDirectory. execute
 * runs inside the custom class loader. It loads the model, resolves the since release and builds
 * the descriptor model; that step validates the version against the release status and writes one
 * service model file per release serializer. It then writes the executables and connections JSON,
 * the descriptor JSON and the serialized <developerName>.ic model, and finally reads the .ic file
 * back to check that it deserializes. Any exception is recorded as a PACKAGE FAILURE and rethrown
 * as MojoExecutionException.
 */
package com.garletia.connectivity.flow.maven.api.mojo;

import com.google.common.annotations.VisibleForTesting;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garletia.connectivity.flow.api.loader.FlowConnectorLoader;
import com.garletia.connectivity.flow.api.loader.FlowModelLoaderFactory;
import com.garletia.connectivity.flow.api.model.FlowConnectionProviderModel;
import com.garletia.connectivity.flow.api.model.FlowConnectorDescriptorModel;
import com.garletia.connectivity.flow.api.model.FlowConnectorModel;
import com.garletia.connectivity.flow.api.model.ReleaseStatus;
import com.garletia.connectivity.flow.api.model.SalesforceRelease;
import com.garletia.connectivity.flow.api.persistence.FlowModelSerializer;
import com.garletia.connectivity.flow.api.servicemodel.ReleaseServiceModelSerializer;
import com.garletia.connectivity.flow.api.servicemodel.ReleaseServiceModelSerializerFactory;
import com.garletia.connectivity.flow.internal.connection.Connections;
import com.garletia.connectivity.flow.internal.connection.ConnectionsFactory;
import com.garletia.connectivity.flow.internal.executables.Executables;
import com.garletia.connectivity.flow.internal.executables.ExecutablesFactory;
import com.garletia.connectivity.flow.maven.internal.semver.Semver;
import com.garletia.connectivity.linkweave.api.loader.LanguageModelLoader;
import com.garletia.connectivity.maven.api.model.Phase;
import com.garletia.connectivity.maven.api.model.Status;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Setter;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;

@Mojo(
    name = "createFlowStaticMetaData",
    defaultPhase = LifecyclePhase.PREPARE_PACKAGE,
    requiresDependencyCollection = ResolutionScope.COMPILE,
    threadSafe = true)
public class FlowStaticModelMojo extends AbstractFlowMojo {

  /**
   * Root directory for every file this mojo writes; each file name is resolved against it.
   */
  @Parameter(
      property = "staticModelDirectory",
      defaultValue = "${project.build.directory}/classes/META-INF")
  @Setter
  private String staticModelDirectory;

  /**
   * File name for the descriptor JSON written by execute, distinct from the <developerName>.ic
   * serialized model.
   */
  @Parameter(property = "staticModelFile", defaultValue = "flow-connector.ic")
  @Setter
  private String staticModelFile;

  /**
   * Appended after "<developerName>." to name the connections JSON file.
   */
  @Parameter(property = "connectionsFile", defaultValue = "connections.json")
  @Setter
  private String connectionsFile;

  /**
   * Appended after "<developerName>." to name the executables JSON file.
   */
  @Parameter(property = "executablesFile", defaultValue = "executables.json")
  @Setter
  private String executablesFile;

  /**
   * When true, execute logs and returns before loading anything, so no mojo result is recorded.
   */
  @Parameter(defaultValue = "false")
  @Setter
  private boolean skipStaticModel;

  /**
   * Parsed with ReleaseStatus.fromString and then checked against the project version by
   * validateReleaseStatus.
   */
  @Parameter(property = "releaseStatus", required = true)
  @Setter
  private String releaseStatus;

  /**
   * Makes generateServiceModels write nothing, so the descriptor gets an empty service model map.
   */
  @Parameter(defaultValue = "false")
  private boolean skipServiceModel;

  /**
   * gson omits null fields and is also used to parse the .ic file during validation; gsonWithNulls
   * keeps nulls and is used only by the three-argument writeFile for the connections file.
   */
  private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
  private final Gson gsonWithNulls =
      new GsonBuilder().setPrettyPrinting().serializeNulls().create();

  /**
   * Supplies the serializers for each target release; the package-private setter below can replace
   * it.
   */
  private ReleaseServiceModelSerializerFactory releaseServiceModelSerializerFactory =
      new ReleaseServiceModelSerializerFactory();

  /**
   * Banner logged by createStaticModel; its five slots take the name, display name, developer
   * name, version and since release.
   */
  private static final String CONNECTOR_INFO =
      "\n*****************\n"
          + "Name: %s\n"
          + "Display Name: %s\n"
          + "Developer Name: %s\n"
          + "Version: %s\n"
          + "Since: %s\n"
          + "*****************\n";

  /**
   * Joins a developer name and a major version, as in formatDeveloperName.
   */
  private static final String DEVELOPER_NAME_FORMAT = "%s_%s";

  /**
   * Flag that is set to true when testing. Setting this to true makes the mojo load the connector
   * with a fixed R256 since value.
   */
  private boolean testing = false;

  /**
   * Switches execute to the fixed R256 path; because it is package-private, only code in the same
   * package can call it.
   */
  void enableTesting() {
    this.testing = true;
  }

  @Override
  public void execute() throws MojoExecutionException {
    if (skipStaticModel) {
      getLog().info("Static model generation skipped");
      return;
    }
    try {
      // The lambda runs with getCustomClassLoader() as the context class loader; its null return
      // value is not used.
      withContextClassLoader(
          getCustomClassLoader(),
          () -> {
            final DWScriptingEngine dataWeaveEngine = getDwEngine();
            final LanguageModelLoader<FlowConnectorModel, FlowConnectorModel.Builder> flowLoader =
                new LanguageModelLoader<>(
                    dataWeaveEngine, new FlowModelLoaderFactory().create(), FLOW_CONNECTOR_ELEMENT);
            final Semver version = new Semver(project.getVersion());
            final ReleaseStatus releaseStatusEnum = ReleaseStatus.fromString(releaseStatus);
            final FlowConnectorModel connectorModel;
            final SalesforceRelease since;

            // In testing, both the loader's extra data and since use R256 instead of the since
            // value declared by the model.
            if (testing) {
              connectorModel =
                  flowLoader.loadConnector(
                      dwRef,
                      new FlowConnectorLoader.ExtraData(
                          project.getVersion(),
                          releaseStatusEnum,
                          SalesforceRelease.R256.name()));
              since = validateSince(SalesforceRelease.R256.name());
            } else {
              connectorModel =
                  flowLoader.loadConnector(
                      dwRef,
                      new FlowConnectorLoader.ExtraData(project.getVersion(), releaseStatusEnum));
              // The model's since text is trimmed and must exactly match a SalesforceRelease
              // constant name, or execute fails.
              since = validateSince(connectorModel.getSince());
            }

            final FlowConnectorDescriptorModel staticConnectorModel =
                createStaticModel(connectorModel, since, version, releaseStatusEnum);

            // Each connection is cast to FlowConnectionProviderModel and the list is passed as a
            // raw List; a connection of any other type throws ClassCastException, which the outer
            // catch reports.
            final Connections simplifiedConnector =
                ConnectionsFactory.create()
                    .fromConnectorModel(
                        (List) connectorModel.getConnections().stream()
                            .map(c -> (FlowConnectionProviderModel) c)
                            .toList());

            final Executables executables = new ExecutablesFactory().fromConnectorModel(connectorModel);
                    

            // Example: with developer name Acme and the defaults, this writes
            // Acme.executables.json and then Acme.connections.json under staticModelDirectory.
            writeFile(executables, connectorModel.getDeveloperName() + "." + executablesFile);
            writeFile(simplifiedConnector, connectorModel.getDeveloperName() + "." + connectionsFile, Connections.class);

            // The descriptor goes to staticModelFile, flow-connector.ic by default, next to the
            // per-developer-name files.
            writeFile(staticConnectorModel, staticModelFile);
            
            // Must run before validateSerializedModel, which reads back the same
            // <developerName>.ic path.
            writeSerializedModel(connectorModel);

            validateSerializedModel(connectorModel);

            // Reached only after every write and the read-back check have succeeded.
            writeMojoResult(Phase.PACKAGE, Status.SUCCESS);

            return null;
          });
    } catch (Exception ex) {
      // Failures are always recorded and then rethrown, so this goal fails the build, unlike
      // FlowFastTrackMojo, where that is optional.
      writeMojoResult(Phase.PACKAGE, Status.FAILURE, ex, Collections.emptyMap());
      throw new MojoExecutionException(
          "Failed to create the Flow Connector Static Model: " + ex.getMessage(), ex);
    }
  }

  @VisibleForTesting
  void setReleaseServiceModelSerializerFactory(
      ReleaseServiceModelSerializerFactory releaseServiceModelSerializerFactory) {
    this.releaseServiceModelSerializerFactory = releaseServiceModelSerializerFactory;
  }

  /**
   * Writes one file, <developerName>.<release suffix>, for each serializer registered for the
   * target release, and maps each release's enum name to its file name, unless skipServiceModel
   * is set, which writes nothing and yields an empty map. Having no serializers is
   * only a warning and yields an empty map. An IOException stops the loop, and files already
   * written remain.
   */
  Map<String, String> generateServiceModels(
      FlowConnectorModel connectorModel, SalesforceRelease releaseTarget)
      throws IOException, MojoExecutionException {
    if (skipServiceModel) {
      getLog().info("Service model generation skipped");
      return Map.of();
    }
    final List<ReleaseServiceModelSerializer> releaseServiceModelSerializers =
        releaseServiceModelSerializerFactory.getSerializersFor(releaseTarget);
    if (releaseServiceModelSerializers.isEmpty()) {
      getLog().warn("No release serializer found for " + connectorModel.getName());
      return Map.of();
    }

    final HashMap<String, String> result = new HashMap<>();
    for (ReleaseServiceModelSerializer serializer : releaseServiceModelSerializers) {
      // The file name uses the release's suffix, while the map key is the release's enum name, so
      // the descriptor maps each release name to the file written for it.
      final String fileName =
          connectorModel.getDeveloperName() + "." + serializer.getSalesforceRelease().getSuffix();
      try (final Writer writer = getFileWriter(getModelFilePath(fileName))) {
        serializer.serialize(connectorModel, writer);
        result.put(serializer.getSalesforceRelease().name(), fileName);
      } catch (IOException ex) {
        getLog().error("Failed to generate service model", ex);
        // Rethrown after logging, so createStaticModel and then execute fail.
        throw ex;
      }
    }
    return result;
  }

  /**
   * Checks the vendor and the release status, then builds the descriptor from the connector model
   * with the version string and the service model map. The service model files are written while
   * the descriptor is built. An empty vendor throws IllegalArgumentException before any file is
   * written.
   */
  FlowConnectorDescriptorModel createStaticModel(
      FlowConnectorModel connectorModel,
      SalesforceRelease since,
      Semver version,
      ReleaseStatus releaseStatusEnum)
      throws MojoExecutionException, IOException {
    if (connectorModel.getVendor().isEmpty()) {
      throw new IllegalArgumentException("Vendor cannot be empty");
    }
    // One timestamp serves both dates, so created and last-modified are equal.
    final ZonedDateTime now = ZonedDateTime.now();

    // Runs before generateServiceModels, so a status and version mismatch leaves no service model
    // files behind.
    validateReleaseStatus(version, releaseStatusEnum);

    // Creating the Static Model of the Flow Connector
    FlowConnectorDescriptorModel staticConnectorModel =
        new FlowConnectorDescriptorModel.Builder()
            .fromConnectorModel(connectorModel)
            .withCreatedDate(now)
            .withLastModifiedDate(now)
            .withVersion(version.toString())
            .withVendor(connectorModel.getVendor())
            .withServiceModels(generateServiceModels(connectorModel, since))
            .build();
    getLog()
        .info(
            String.format(
                CONNECTOR_INFO,
                staticConnectorModel.getName(),
                staticConnectorModel.getDisplayName(),
                staticConnectorModel.getDeveloperName(),
                staticConnectorModel.getVersion(),
                since.name()));
    return staticConnectorModel;
  }

  /**
   * GA requires a version of at least 1.0.0, and every other status requires a version below it.
   * Example: 0.9.0 with GA throws, 1.0.0 with a non-GA status throws, and 1.2.0 with GA passes.
   */
  private void validateReleaseStatus(Semver version, ReleaseStatus releaseStatus) {
    final boolean versionIsGA = Semver.VERSION_1_0_0.compareTo(version) <= 0;
    if (releaseStatus == ReleaseStatus.GA && !versionIsGA) {
      throw new IllegalArgumentException(
          "Release status is GA, but the version '" + version + "' is less than 1.0.0");
    }
    if (releaseStatus != ReleaseStatus.GA && versionIsGA) {
      throw new IllegalArgumentException(
          "Release status is not GA, but the version '"
              + version
              + "' is equals or greater than 1.0.0");
    }
  }

  /**
   * Writes the full connector model with FlowModelSerializer to <developerName>.ic and wraps any
   * IOException in MojoExecutionException.
   */
  private void writeSerializedModel(FlowConnectorModel connectorModel)
      throws MojoExecutionException {
    final FlowModelSerializer serializer = new FlowModelSerializer();
    final String fileName = connectorModel.getDeveloperName() + ".ic";
    final Path serializedModelPath = getModelFilePath(fileName);
    try (Writer serializedModelWriter = getFileWriter(serializedModelPath)) {
      serializer.serialize(connectorModel, serializedModelWriter);
    } catch (IOException ex) {
      throw new MojoExecutionException(ex.getMessage(), ex);
    }
  }

  /**
   * Reads <developerName>.ic back as generic JSON and passes the resulting map to
   * FlowModelSerializer.deserialize; the result is discarded, and any failure, including a JSON
   * parse error, becomes a MojoExecutionException.
   */
  private void validateSerializedModel(FlowConnectorModel connectorModel)
      throws MojoExecutionException {
    final String fileName = connectorModel.getDeveloperName() + ".ic";
    final Path serializedModelPath = getModelFilePath(fileName);

    final FlowModelSerializer serializer = new FlowModelSerializer();

    try (final BufferedReader serializedModelReader =
        Files.newBufferedReader(
            serializedModelPath.toFile().toPath(), StandardCharsets.UTF_8); ) {
      // Check if you can read again the data
      serializer.deserialize((Map) gson.fromJson(serializedModelReader, Object.class));
    } catch (Exception ex) {
      throw new MojoExecutionException(
          "Failures while validating deserialization:" + ex.getMessage(), ex);
    }
  }

  /**
   * Maps the trimmed text to a SalesforceRelease by exact constant name; on a mismatch the message
   * lists every valid name. Example: " R256 " gives R256, while "r256" throws.
   */
  @VisibleForTesting
  SalesforceRelease validateSince(final String since) {
    try {
      return SalesforceRelease.valueOf(since.trim());
    } catch (IllegalArgumentException e) {
      throw new IllegalArgumentException(
          String.format(
              "Invalid since value: '%s'. Valid values are: %s",
              since,
              Arrays.stream(SalesforceRelease.values())
                  .map(Enum::name)
                  .collect(Collectors.joining(", "))),
          e);
    }
  }

  private void writeStaticModelFile(FlowConnectorDescriptorModel model)
      throws MojoExecutionException {
    final String modelJson = gson.toJson(model);
    final Path modelFilePath = Path.of(staticModelDirectory).resolve(staticModelFile);
    try {
      Files.createDirectories(modelFilePath.getParent());
    } catch (IOException e) {
      throw new MojoExecutionException(
          String.format("There was an error while creating parent directories of %s", modelFilePath),
          e);
    }
    try (final Writer writer =
        Files.newBufferedWriter(Paths.get(modelFilePath.toString()), StandardCharsets.UTF_8)) {
      writer.write(modelJson);
    } catch (IOException e) {
      throw new MojoExecutionException(
          String.format("There was an error while writing to %s", modelFilePath), e);
    }
  }

    /**
     * Serializes with gson, which omits null fields, and writes the JSON to fileName under
     * staticModelDirectory.
     */
    private void writeFile(Object gsonSerializable, String fileName) throws MojoExecutionException {
        final String modelJson = gson.toJson(gsonSerializable);
        final Path modelFilePath = Path.of(staticModelDirectory).resolve(fileName);
    
        writeFile(modelFilePath,  modelJson);
  }

  /**
   * Serializes with gsonWithNulls against the given declared class, so null fields appear as JSON
   * null.
   */
  private void writeFile(Object gsonSerializable, String fileName, Class<?> clazz) throws MojoExecutionException {
    final String modelJson = gsonWithNulls.toJson(gsonSerializable, clazz);
    final Path modelFilePath = Path.of(staticModelDirectory).resolve(fileName);

    writeFile(modelFilePath,  modelJson);
  }

  /**
   * Creates any missing parent directories, then writes the content as UTF-8, truncating an
   * existing file; an IOException at either step is wrapped with the path in its message.
   */
  private void writeFile(Path path, String content) throws MojoExecutionException {
    try {
      Files.createDirectories(path.getParent());
    } catch (IOException e) {
      throw new MojoExecutionException(
          String.format("There was an error while creating parent directories of %s", path),
          e);
    }
    try (final Writer writer =
        Files.newBufferedWriter(Paths.get(path.toString()), StandardCharsets.UTF_8)) {
      writer.write(content);
    } catch (IOException e) {
      throw new MojoExecutionException(
          String.format("There was an error while writing to %s", path), e);
    }
  }

  private Path getModelFilePath(String fileName) {
    return Path.of(staticModelDirectory).resolve(fileName);
  }

  /**
   * Creates the parent directories and opens a UTF-8 writer that the caller must close; an
   * IOException from either step is reported with the parent-directories message.
   */
  private Writer getFileWriter(Path filePath) throws MojoExecutionException {
    try {
      Files.createDirectories(filePath.getParent());
      return Files.newBufferedWriter(filePath.toFile().toPath(), StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new MojoExecutionException(
          String.format("There was an error while creating parent directories of %s", filePath), e);
    }
  }

  /**
   * Splits the project version on dots and appends _<major> when the first part is an integer
   * above 1. Example: Acme with 2.3.0 gives Acme_2, while 1.4.0, a null version or a non-numeric
   * first part such as v2 leaves Acme unchanged.
   */
  protected String formatDeveloperName(String developerName) {
    if (project.getVersion() == null) {
      return developerName;
    }
    final String projectMajorVersion = project.getVersion().split("\\.")[0];
    try {
      int majorVersion = Integer.parseInt(projectMajorVersion);
      if (majorVersion > 1) {
        developerName =
            String.format(DEVELOPER_NAME_FORMAT, developerName, projectMajorVersion);
      }
    } catch (NumberFormatException ignored) {}
    return developerName;
  }
}
