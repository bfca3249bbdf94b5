/*
 * Generates a complete connector project below a directory named after the connector's XML name.
 * The constructor sets up four generators that share that project directory: the connector code,
 * the POM, the git ignore file and the test log4j configuration. applyTemplates runs those
 * generators, then reformats every .java file found in the project tree, and finally copies the
 * descriptor file into the sources. Formatting depends on running after generation, because it
 * works on whatever files are on disk at that moment.
 */
package com.garletia.connectivity.rest.sdk.internal.templating;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;

import com.google.googlejavaformat.java.Formatter;
import com.garletia.connectivity.rest.sdk.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.templating.sdk.SdkConnector;
import com.garletia.connectivity.rest.sdk.internal.templating.sdk.SdkGitIgnore;
import com.garletia.connectivity.rest.sdk.internal.templating.sdk.SdkPom;
import com.garletia.connectivity.rest.sdk.internal.templating.sdk.SdkTestLog4j;
import com.garletia.connectivity.rest.sdk.internal.util.JavaUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SdkConnectorTemplateEntity extends TemplateEntity {

  /**
   * One google-java-format Formatter is shared by all instances and used for every generated file.
   */
  private static final Formatter FORMATTER = new Formatter();
  private final SdkConnector sdkConnector;
  private final SdkPom sdkPom;
  private final SdkTestLog4j sdkTestLog4j;
  private final Path projectDir;
  private final Path descriptorPath;
  private final SdkGitIgnore sdkGitIgnore;

  private final RestSdkRunConfiguration runConfiguration;

  public SdkConnectorTemplateEntity(Path outputDir, ConnectorModel connectorModel,
                                    Path descriptorPath, RestSdkRunConfiguration runConfiguration)
      throws TemplatingException {
    // The project name is derived from the connector's XML name through JavaUtils, and projectDir
    // is the subdirectory of outputDir with that name.
    String projectName = JavaUtils.getJavaUpperCamelNameFromXml(connectorModel.getConnectorXmlName());
    this.projectDir = outputDir.resolve(projectName);
    this.sdkConnector = new SdkConnector(projectDir, connectorModel, runConfiguration);
    this.sdkPom = new SdkPom(projectDir, connectorModel);
    this.descriptorPath = descriptorPath;
    this.sdkGitIgnore = new SdkGitIgnore(projectDir);
    this.sdkTestLog4j = new SdkTestLog4j(projectDir);
    this.runConfiguration = runConfiguration;
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    sdkConnector.applyTemplates();
    sdkPom.applyTemplates();
    sdkGitIgnore.applyTemplates();
    sdkTestLog4j.applyTemplates();
    // Runs after all four generators so their .java output exists and gets formatted. The
    // descriptor copy comes last and is not a .java file, so formatting does not touch it.
    formatJavaFiles();
    addDescriptorToSources();
  }

  protected void addDescriptorToSources() throws TemplatingException {
    // Without a descriptor path, no descriptor is copied and the project is generated without it.
    if (null != descriptorPath) {
      try (InputStream descriptorStream = new FileInputStream(descriptorPath.toFile())) {
        // Copied to connector-descriptor.yaml under the connector's sources path, overwriting any
        // earlier copy. The target's parent directory must already exist, or the copy fails with
        // an IOException.
        java.nio.file.Files.copy(descriptorStream,
                                 sdkConnector.getSourcesPath().resolve("connector-descriptor.yaml"),
                                 REPLACE_EXISTING);
      } catch (IOException e) {
        // The IOException is not attached as the cause, so only this message reaches the caller.
        throw new TemplatingException("Could not add descriptor to generated sources");
      }
    }
  }

  private void formatJavaFiles() throws TemplatingException {
    for (Path path : getJavaFiles()) {
      javaFormat(path);
    }
  }

  private List<Path> getJavaFiles() throws TemplatingException {
    // Walks the whole project tree with no depth limit and matches the .java extension in any
    // letter case. Try-with-resources closes the directory stream, and any failure becomes a
    // TemplatingException.
    try (Stream<Path> paths = Files.find(projectDir, Integer.MAX_VALUE,
                                         (filePath, fileAttr) -> filePath.toString()
                                             .toLowerCase()
                                             .endsWith(".java"))) {
      return paths.collect(Collectors.toList());
    } catch (Exception e) {
      throw new TemplatingException("Could not find files to format", e);
    }
  }

  private void javaFormat(Path filepath) throws TemplatingException {
    try {
      String content = new String(Files.readAllBytes(filepath), UTF_8);
      // Formatting happens before the delete, so a file that google-java-format cannot parse is
      // left as it was when the exception is thrown. The file is read and rewritten as UTF-8.
      String formattedSource = FORMATTER.formatSource(content);
      Files.delete(filepath);
      Files.write(filepath, formattedSource.getBytes(UTF_8));
    } catch (Exception e) {
      throw new TemplatingException("Could not format file " + filepath.toString(), e);
    }
  }
}
