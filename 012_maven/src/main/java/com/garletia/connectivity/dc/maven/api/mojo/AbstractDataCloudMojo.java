package com.garletia.connectivity.dc.maven.api.mojo;

import com.garletia.connectivity.maven.api.mojo.AbstractConnectivityMojo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Base MOJO class that will be extended by DataCloud Connectors, can be used to obtain the connector sources or to
 * perform pre-processing over connector sources.
 */
public abstract class AbstractDataCloudMojo extends AbstractConnectivityMojo {

  /**
   * Base path to all descriptors in a DataCloud Connector.
   */
  protected static final String DESCRIPTOR_BASE_PATH =
      "com/garletia/connectivity/datacloud/connector/";

  /**
   * Path template for the icon of the connector. This template must be formatted with the name of the connection
   * parameterized.
   */
  protected static final String ICON_PATH_FORMAT = "ConnectionDefinition/%s.svg";

  /**
   * Name of the file that contains a reference to the location of the main connector file so that it can be loaded by
   * the Loader.
   */
  protected static final String DESCRIPTOR_LOCATOR =
      DESCRIPTOR_BASE_PATH + "MSDCConnector.info";

  /**
   * Obtains the location of the connector descriptor so it can be loaded
   *
   * @return The resolved connector location
   */
  protected String getConnectorLocator() {
    // If several class path entries carry the locator file, any one of them may be picked. If
    // there are none, this fails before any stream is opened.
    URL descriptorUrl = Thread.currentThread().getContextClassLoader()
        .resources(DESCRIPTOR_LOCATOR)
        .findAny()
        .orElseThrow(() -> new IllegalArgumentException("Failed to find any descriptor"));
    try (InputStream descriptorContents = descriptorUrl.openConnection().getInputStream()) {
      if (descriptorContents == null) {
        throw new RuntimeException(String.format("Failed to open descriptor at %s", descriptorUrl));
      }
      // Returns the first line that is neither blank nor starts with "#", untrimmed. A line with
      // spaces before "#" counts as a reference. Example: lines "# locator", "", "a/Connector"
      // give "a/Connector".
      return new BufferedReader(new InputStreamReader(descriptorContents, StandardCharsets.UTF_8))
          .lines()
          .filter(l -> !l.startsWith("#") && !l.isBlank())
          .findFirst()
          .orElseThrow(
              () -> new IllegalArgumentException(
                  String.format(
                      "Failed to find a connector reference in \"%s\", expected at least one connector reference in file.",
                      DESCRIPTOR_LOCATOR)));
    } catch (IOException | UncheckedIOException | IllegalArgumentException ex) {
      // The no-reference error raised above is also caught here, so every failure ends up as one
      // IllegalArgumentException naming the file URL.
      throw new IllegalArgumentException(String.format("Failed to load connector locator file from %s",
                                                              descriptorUrl),
                                         ex);
    }
  }
}
