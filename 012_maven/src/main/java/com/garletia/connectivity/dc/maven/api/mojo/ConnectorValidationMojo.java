/*
 * Loads the connector model through a DataWeave-based loader under the project's class loader,
 * then validates it. The SVG icon named after the connector must exist, must contain width and
 * height attributes of 100, and must hold no image elements or data-URI images. When the model has
 * a config, its date formats must also compile. The outcome is recorded under the validate phase,
 * and any failure is rethrown as a MojoExecutionException.
 */
package com.garletia.connectivity.dc.maven.api.mojo;

import com.garletia.connectivity.datacloud.api.loader.DataCloudModelLoaderFactory;
import com.garletia.connectivity.datacloud.api.model.DataCloudConnectorModel;
import com.garletia.connectivity.linkweave.api.loader.LanguageModelLoader;
import com.garletia.connectivity.maven.api.model.Phase;
import com.garletia.connectivity.maven.api.model.Status;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.ResolutionScope;
import org.jspecify.annotations.NullMarked;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.runtime.DataWeaveScriptingEngine;
import org.mule.weave.v2.runtime.SimpleModuleComponentFactory;

/**
 * Maven plugin that loads and validates a connector project. Runs by default in the "prepare-package" phase.
 */
@NullMarked
@Mojo(name = "validate",
    defaultPhase = LifecyclePhase.PREPARE_PACKAGE,
    requiresDependencyCollection = ResolutionScope.COMPILE,
    threadSafe = true)
public class ConnectorValidationMojo extends AbstractDataCloudMojo {

  /**
   * Accepts width="100" with an optional unit, e.g. width="100px" or width="100%"; width="1000"
   * does not match because a quote must follow.
   */
  private static final Pattern WIDTH_PATTERN =
          Pattern.compile("width=\"100(?:px|em|rem|ch|vw|vh|vmin|vmax|cm|mm|Q|in|pt|pc|ex|%|lh|rlh|vi|vb|dvw|dvh|dvi|dvb|lvw|lvh|lvi|lvb|svw|svh|svi|svb|cap|rcap)?\".*");
  private static final Pattern HEIGHT_PATTERN =
          Pattern.compile("height=\"100(?:px|em|rem|ch|vw|vh|vmin|vmax|cm|mm|Q|in|pt|pc|ex|%|lh|rlh|vi|vb|dvw|dvh|dvi|dvb|lvw|lvh|lvi|lvb|svw|svh|svi|svb|cap|rcap)?\".*");

  @Override
  public void execute() throws MojoExecutionException {
    try {

      // The loader, getConnectorLocator and the icon lookup all read from the thread's context
      // class loader, so they must run inside this block to see the project's classes and
      // resources.
      withContextClassLoader(getCustomClassLoader(), () -> {
        DataWeaveScriptingEngine dataWeaveScriptingEngine =
                DataWeaveScriptingEngine.apply(SimpleModuleComponentFactory.apply());
        LanguageModelLoader<DataCloudConnectorModel, DataCloudConnectorModel.Builder> modelLoader =
                new LanguageModelLoader(dataWeaveScriptingEngine,
                        new DataCloudModelLoaderFactory().create(),
                        NameIdentifier.fromFQN("com::mulesoft::connectivity::datacloud::Metadata::DataCloudConnectorElement"));

        var connectorModel = modelLoader.loadConnector(getConnectorLocator());

        validateConnectionIcon(connectorModel);
        if (connectorModel.getConfig() != null) {
          validateConfiguration(connectorModel.getConfig());
        }

        writeMojoResult(Phase.VALIDATE, Status.SUCCESS);
        return null;
      });
    } catch (Exception ex) {
      // Records only the cause of the exception, which is null when the exception has none.
      writeMojoResult(Phase.VALIDATE, Status.FAILURE, ex.getCause(), Collections.emptyMap());
      throw new MojoExecutionException("Connector validation failed: " + ex.getMessage(), ex);
    }
  }

  @SuppressWarnings("unchecked")
  private void validateConfiguration(Map<String, Object> config) throws MojoExecutionException {
    // The date checks run only when a non-empty dateFormats map is present, and both keys are then
    // read. A map with only "date" fails on "date-time", since SimpleDateFormat rejects a null
    // pattern with a NullPointerException.
    Map<String, String> dateFormats = (Map<String, String>) config.get("dateFormats");
    if (dateFormats != null && !dateFormats.isEmpty()) {
      try {
        // The constructor compiles the pattern, so "yyyy-MM-dd" passes while an unknown letter
        // such as "qq" throws IllegalArgumentException.
        new SimpleDateFormat(dateFormats.get("date"));
      } catch (Exception e) {
        throw new MojoExecutionException("Invalid configuration for date format");
      }
      try {
        new SimpleDateFormat(dateFormats.get("date-time"));
      } catch (Exception e) {
        throw new MojoExecutionException("Invalid configuration for date-time format");
      }
    }
  }

  /**
   * Validates that the connector's icon meets CDP requirements:
   * - Icon width and height must be 100, optionally followed by a unit
   * - Icon must not contain embedded images or image elements
   *
   * @param connectorModel The connector to validate the icon is part of
   * @throws MojoExecutionException If the icon is missing or does not meet the requirements
   */
  protected void validateConnectionIcon(DataCloudConnectorModel connectorModel)
          throws MojoExecutionException {
    // For example, a connector named Acme gives the resource name "ConnectionDefinition/Acme.svg".
    String iconPath =
            String.format(ICON_PATH_FORMAT, connectorModel.getName());
    var stream = Thread.currentThread().getContextClassLoader().getResourceAsStream(iconPath);
    if (stream == null) {
      throw new MojoExecutionException("Icon was not found in " + iconPath);
    }
    try (var scan = new Scanner(stream)) {
      // Copied into a HashSet because Set.of is immutable and removeIf below removes entries.
      Set<Pattern> requiredSet = new HashSet<>(Set.of(WIDTH_PATTERN, HEIGHT_PATTERN));

      while (scan.hasNext()) {
        String line = scan.nextLine();
        Objects.requireNonNull(line);
        // A pattern leaves the set once any line contains a match, so width and height may appear
        // on the same line or on different lines, in any element.
        requiredSet.removeIf(p -> p.matcher(line).find());
        // The first offending line ends the scan, even if the size attributes were not yet found.
        if (line.contains("<image")) {
          throw new MojoExecutionException("Icon should not contain images");
        }
        if (line.contains("href=\"data:image")) {
          throw new MojoExecutionException("Icon should not contain embedded images");
        }
      }
      // A non-empty set means the width or the height attribute was never found.
      if (!requiredSet.isEmpty()) {
        throw new MojoExecutionException("Icon image is required to be 100x100");
      }
    }
  }
}
