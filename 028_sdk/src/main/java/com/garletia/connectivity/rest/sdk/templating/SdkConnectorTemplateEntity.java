/*
 * Builds a whole connector project on disk by first choosing a project directory, then
 * constructing one generator per artifact (connector sources, pom, gitignore, license, license
 * header, test log4j config) over it, and finally running them in applyTemplates. In regenerate
 * mode the project directory is the output directory itself, and only the connector, license and
 * license header generators run, after the previous generated and ignored output is cleared when
 * it is separate from the source directory. Otherwise a subdirectory named after the connector
 * must be empty, every generator runs, and the descriptors are copied in. In both modes, every
 * .java file under the generated-sources and ignored directories is reformatted in place after the
 * generators finish.
 */
package com.garletia.connectivity.rest.sdk.templating;

import com.google.googlejavaformat.java.Formatter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.util.JavaUtils;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.SdkConnector;
import com.garletia.connectivity.rest.sdk.templating.sdk.SdkGitIgnore;
import com.garletia.connectivity.rest.sdk.templating.sdk.SdkLicense;
import com.garletia.connectivity.rest.sdk.templating.sdk.SdkLicenseHeader;
import com.garletia.connectivity.rest.sdk.templating.sdk.SdkPom;
import com.garletia.connectivity.rest.sdk.templating.sdk.munit.SdkTestLog4j;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * SDK Connector main class.
 */
public class SdkConnectorTemplateEntity extends TemplateEntity {

  private static final Logger LOGGER = LogManager.getLogger(SdkConnectorTemplateEntity.class);
  /**
   * One formatter instance is shared by every reformatting call of every instance of this class.
   */
  private static final Formatter FORMATTER = new Formatter();

  private final SdkConnector sdkConnector;
  private final SdkPom sdkPom;
  private final SdkTestLog4j sdkTestLog4j;
  private final Path projectDir;
  private final List<File> descriptors;
  private final SdkGitIgnore sdkGitIgnore;
  private final SdkLicense sdkLicense;
  private final SdkLicenseHeader sdkLicenseHeader;
  private final RestSdkRunConfiguration runConfiguration;

  /**
   * Constructor
   *
   * @param connectorModel   the connector model.
   * @param descriptors      the list of yaml files describing the api.
   * @param runConfiguration the run configuration.
   * @param outputDir        the output directory.
   * @throws TemplatingException if any error occurs.
   */
  public SdkConnectorTemplateEntity(ConnectorModel connectorModel,
                                    List<File> descriptors,
                                    RestSdkRunConfiguration runConfiguration,
                                    Path outputDir) throws TemplatingException {

    // In regenerate mode the output directory is the existing project, so no emptiness check is
    // made; the pom, gitignore and test log4j generators are still built here, but applyTemplates
    // never runs them in this mode.
    if (runConfiguration.regenerateMode()) {
      this.projectDir = outputDir;
    } else {
      // A fresh project goes in a subdirectory named from the connector's XML name in upper camel
      // case.
      String projectName = JavaUtils.getJavaUpperCamelNameFromXml(connectorModel.getConnectorXmlName());
      this.projectDir = outputDir.resolve(projectName);
      checkValidProjectDir(this.projectDir);
    }

    this.sdkConnector = new SdkConnector(this.projectDir, connectorModel, runConfiguration);
    this.sdkPom = new SdkPom(this.projectDir, connectorModel, runConfiguration);

    this.descriptors = descriptors;

    this.sdkGitIgnore = new SdkGitIgnore(this.projectDir);

    this.sdkLicense = new SdkLicense(this.projectDir, connectorModel);
    this.sdkLicenseHeader = new SdkLicenseHeader(this.projectDir, connectorModel);

    this.sdkTestLog4j = new SdkTestLog4j(this.projectDir);
    this.runConfiguration = runConfiguration;
  }

  private void checkValidProjectDir(Path directory) throws TemplatingException {
    File dirFile = directory.toFile();
    // A missing path or a regular file passes this check; only a directory with at least one entry
    // fails it, and a null listing (the directory could not be read) also passes.
    if (dirFile.exists() && dirFile.isDirectory()) {
      String[] children = dirFile.list();
      if (children != null && children.length > 0) {
        throw new TemplatingException(String.format("Output directory is not empty: %s", this.projectDir.toString()));
      }
    }
    LOGGER.info("Project output directory: " + this.projectDir.toString());
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    if (this.runConfiguration.regenerateMode()) {
      // The generated and ignored classes of the run before are the generator's own: written anew, so that a class
      // the author now overrides, or one the descriptor no longer gives, is not compiled beside it.
      if (!this.runConfiguration.getGeneratedSourcesDir().equals(this.runConfiguration.getSourceDir())) {
        // This is skipped when the generated-sources directory is the source directory, because
        // deleting it would also remove the author's own sources.
        try {
          FileUtils.deleteDirectory(this.projectDir.resolve(this.runConfiguration.getGeneratedSourcesDir()).toFile());
          FileUtils.deleteDirectory(this.projectDir.resolve(this.runConfiguration.getIgnoredDir()).toFile());
        } catch (IOException e) {
          throw new TemplatingException("Could not clear the generated sources.", e);
        }
      }
      this.sdkConnector.applyTemplates();
      this.sdkLicense.applyTemplates();
      this.sdkLicenseHeader.applyTemplates();
      // Formatting has to come after the generators, since it only finds files that are already
      // written to disk.
      formatJavaFiles();
    } else {
      this.sdkConnector.applyTemplates();
      this.sdkPom.applyTemplates();
      this.sdkGitIgnore.applyTemplates();
      this.sdkLicense.applyTemplates();
      this.sdkLicenseHeader.applyTemplates();
      this.sdkTestLog4j.applyTemplates();

      formatJavaFiles();

      addDescriptorToSources();
    }

  }

  /**
   * Copies the descriptors, in list order, into the connector's src directory, replacing any
   * existing file. The first becomes connector-descriptor.yaml, the second
   * connector-descriptor-2.yaml, the third connector-descriptor-3.yaml. An IOException on any
   * descriptor stops the loop, leaves the earlier copies in place, and the thrown exception
   * carries no cause. A null or empty list copies nothing.
   */
  protected void addDescriptorToSources() throws TemplatingException {
    if (this.descriptors != null && !this.descriptors.isEmpty()) {
      /* Add the descriptors to the sources directory */
      int descriptorIndex = 1;
      for (File descriptor : descriptors) {
        /* Add the descriptor */
        try (FileInputStream descriptorInputStream = new FileInputStream(descriptor)) {
          Files.copy(descriptorInputStream, this.sdkConnector.getSourcesPath()
              .resolve(String.format("connector-descriptor%s.yaml", descriptorIndex > 1 ? "-" + descriptorIndex : "")),
              StandardCopyOption.REPLACE_EXISTING);

          descriptorIndex++;
        } catch (IOException e) {
          throw new TemplatingException("Could not add descriptor to generated sources.");
        }
      }
    }
  }

  private void formatJavaFiles() throws TemplatingException {
    for (Path filepath : getJavaFiles()) {
      javaFormat(filepath);
    }
  }

  private List<Path> getJavaFiles() throws TemplatingException {

    // A null directory setting is dropped; each remaining relative path is resolved against the
    // project directory.
    List<Path> sourcesList =
        Arrays.asList(this.runConfiguration.getGeneratedSourcesDir(), this.runConfiguration.getIgnoredDir())
            .stream()
            .filter(Objects::nonNull)
            .map(p -> this.projectDir.resolve(p))
            .collect(Collectors.toList());

    List<Path> collect = new ArrayList<>();

    for (Path source : sourcesList) {
      try {
        if (Files.exists(source)) {
          // Walks to unlimited depth and matches the suffix case-insensitively, so "A.JAVA" is
          // picked up as well as "A.java".
          Stream<Path> paths = Files.find(source, Integer.MAX_VALUE,
              (filePath, fileAttr) -> filePath.toString().toLowerCase().endsWith(".java"));

          collect.addAll(paths.collect(Collectors.toList()));
        }
      } catch (Exception e) {
        throw new TemplatingException("Could not find files to format. This is a bug.", e);
      }
    }

    return collect;
  }

  private void javaFormat(Path filepath) throws TemplatingException {
    try {
      String content = new String(Files.readAllBytes(filepath), StandardCharsets.UTF_8);
      // formatSource throws on source it cannot parse; that error is wrapped with the file path,
      // and the file is left untouched because the delete has not yet run.
      String formattedSource = FORMATTER.formatSource(content);
      Files.delete(filepath);
      Files.write(filepath, formattedSource.getBytes(StandardCharsets.UTF_8));
    } catch (Exception e) {
      throw new TemplatingException(String.format("Could not format file '%s'.", filepath.toString()), e);
    }

  }

}
