/*
 * Builds a name-keyed map of connectors when constructed. It first copies proxy-related
 * environment variables into system properties. It then reads every class-path resource with the
 * descriptor name and treats each usable line as a connector selector. Each selector's model is
 * loaded through one static runtime shared by all factory instances, and the connector is stored
 * under the model's name. Read errors for a descriptor and ConnectorException for a selector are
 * logged and skipped, so the map can end up partly filled or empty.
 */
package com.garletia.connectivity.datacloud.api.connector;

import com.garletia.connectivity.datacloud.api.model.DataCloudConnectorModel;
import com.garletia.connectivity.datacloud.internal.utils.Utils;
import com.salesforce.dataconnectors.api.Connector;
import com.salesforce.dataconnectors.api.ConnectorFactory;
import com.salesforce.dataconnectors.api.exception.ConnectorException;
import com.salesforce.dataconnectors.api.model.connection.ConnectionDefinition;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory class for creating Data Cloud connectors. This class handles the discovery and
 * initialization of connectors based on descriptor files.
 */
public final class DataCloudConnectorFactory implements ConnectorFactory {

  private static final Logger LOGGER = LoggerFactory.getLogger(DataCloudConnectorFactory.class);
  /**
   * Looked up with ClassLoader.resources, so every jar or directory on the class path that holds
   * this path contributes its own list of selectors.
   */
  private static final String DESCRIPTOR_LOCATOR =
      "com/garletia/connectivity/datacloud/connector/MSDCConnector.info";

  private static final String USE_PROXY_PROPERTIES_PROPERTY =
      "org.asynchttpclient.useProxyProperties";
  private static final String PROXY_HOST_PROPERTY = "http.proxyHost";
  private static final String PROXY_PORT_PROPERTY = "http.proxyPort";
  // Qualified to avoid resolving to java.lang.Runtime
  private static final com.garletia.connectivity.datacloud.internal.Runtime SHARED_RUNTIME =
      new com.garletia.connectivity.datacloud.internal.Runtime.Builder().build();

  /**
   * Filled only by loadConnector during construction; a second model with the same name replaces
   * the first entry.
   */
  private final Map<String, Connector> connectors = new HashMap<>();

  /**
   * Creates a new DataCloudConnectorFactory and initializes connectors.
   *
   * @throws IllegalArgumentException if descriptors cannot be found
   */
  public DataCloudConnectorFactory() throws IllegalArgumentException {
    setupSystemProperties();
    try {
      DataCloudConnectorFactory.class
          .getClassLoader()
          .resources(DESCRIPTOR_LOCATOR)
          .forEach(this::discoverConnectorsFromDescriptorLocator);
    } catch (UncheckedIOException e) {
      // The resource stream reports I/O failures as UncheckedIOException; finding no descriptors
      // at all throws nothing and leaves the map empty.
      throw new IllegalArgumentException("Failed to find any descriptors", e);
    }
  }

  private static void setupSystemProperties() {
    String httpUseProxyProperties = System.getenv("HTTP_USE_PROXY_PROPERTIES");
    // PROD_MODE takes precedence: when it parses as true, the proxy flag is forced on and the host
    // and port variables are ignored. Otherwise, for example with HTTP_USE_PROXY_PROPERTIES=false
    // and HTTP_PROXY_HOST=h, the flag becomes false and http.proxyHost becomes h. With
    // HTTP_USE_PROXY_PROPERTIES unset, nothing is set.
    if (Boolean.parseBoolean(System.getenv("PROD_MODE"))) {
      // use proxy property settings in production environment
      setProperty(USE_PROXY_PROPERTIES_PROPERTY, "true");
    } else if (httpUseProxyProperties != null) {
      // set property to true OR false.
      setProperty(USE_PROXY_PROPERTIES_PROPERTY, httpUseProxyProperties);

      // configure proxy host if provided in the environment
      String httpProxyHost = System.getenv("HTTP_PROXY_HOST");
      if (httpProxyHost != null) {
        setProperty(PROXY_HOST_PROPERTY, httpProxyHost);
      }

      // configure proxy port if set in the environment
      String httpProxyPort = System.getenv("HTTP_PROXY_PORT");
      if (httpProxyPort != null) {
        setProperty(PROXY_PORT_PROPERTY, httpProxyPort);
      }
    }
  }

  private static void setProperty(String propertyName, String value) {
    System.setProperty(propertyName, value);
    LOGGER.debug("Setting system property `{}` to {}", propertyName, System.getProperty(propertyName));
  }

  @Override
  public Map<String, Connector> getConnectors() {
    // Returns the internal map itself, so changes made by a caller affect this factory.
    return connectors;
  }

  private void discoverConnectorsFromDescriptorLocator(URL url) {
    try (InputStream descriptorContents = url.openConnection().getInputStream()) {
      if (descriptorContents == null) {
        return;
      }
      BufferedReader reader =
          new BufferedReader(new InputStreamReader(descriptorContents, StandardCharsets.UTF_8));
      String connectorReference;
      while ((connectorReference = reader.readLine()) != null) {
        // Lines beginning with # and blank lines are skipped; lines are not trimmed, so " #x" is
        // passed on as a selector.
        if (connectorReference == null
            || connectorReference.startsWith("#")
            || connectorReference.isBlank()) {
          continue;
        }
        loadConnector(connectorReference);
      }
    } catch (IOException | IllegalArgumentException ex) {
      // The catch sits outside the read loop, so an IllegalArgumentException stops the remaining
      // lines of this descriptor while other descriptors are still read.
      LOGGER.error(String.format("Failed to load connectors from %s", url), ex);
    }
  }

  private void loadConnector(String connectorSelector) {
    try {
      DataCloudConnectorModel connectorModel = SHARED_RUNTIME.loadConnectorModel(connectorSelector);
      // The model name is both the lookup key for the connection definition and the key in the
      // connectors map.
      ConnectionDefinition connectionDefinition =
          Utils.getConnectionDefinition(connectorModel.getName());
      connectors.put(
          connectorModel.getName(),
          new DataCloudConnector(
              connectorModel, connectionDefinition, SHARED_RUNTIME.getModelInterpreter()));
    } catch (ConnectorException e) {
      // Only ConnectorException is caught here, so later selectors in the same descriptor still
      // load after such a failure.
      LOGGER.error("Failed to load connector in {}", connectorSelector, e);
    }
  }
}
