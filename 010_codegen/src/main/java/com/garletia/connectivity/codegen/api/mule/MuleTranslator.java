/*
 * Turns a canonical connectivity model, loaded from module paths, into a Mule connector
 * translation by filling the hooks that AbstractConnectorTranslator declares. fromModules loads
 * the model and then calls the private constructor, which hands model and config to the
 * superclass. The overrides supply the platform name, an ordered connector description, a
 * transformation task per operation, and the connector location tagged as a Mule element. Unlike
 * the Flow translator, the description adds a fixed release status and category and has no since
 * value.
 */
package com.garletia.connectivity.codegen.api.mule;

import com.garletia.connectivity.codegen.api.config.ConnectorTranslatorConfig;
import com.garletia.connectivity.codegen.internal.AbstractConnectorTranslator;
import com.garletia.connectivity.codegen.internal.Helpers;
import com.garletia.connectivity.codegen.internal.LibraryLocations;
import com.garletia.connectivity.codegen.internal.transform.tasks.TransformedOperationTask;
import com.garletia.connectivity.linkweave.api.loader.CanonicalConnectivityModelLoader;
import com.garletia.connectivity.linkweave.api.loader.impl.CanonicalConnectivityModelLoaderImpl;
import com.garletia.connectivity.linkweave.api.model.CanonicalConnectivityModel;
import com.garletia.connectivity.linkweave.api.model.CodeSourceLocation;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Canonical Connectivity Model Translator into a Mule Connector Translation.
 */
public final class MuleTranslator extends AbstractConnectorTranslator {

  /**
   * Held as MuleTranslatorConfig so the Mule customization handler and HTTP transform settings are
   * reachable without casting.
   */
  private final MuleTranslatorConfig config;

  /**
   * Generates a new {@link MuleTranslator}.
   *
   * @param config Mule Translator Configuration
   * @param modules list of modules paths to consider to configure the translator.
   * @return new instance of {@link MuleTranslator}
   */
  public static MuleTranslator fromModules(MuleTranslatorConfig config, String... modules) {
    CanonicalConnectivityModelLoader ccmLoader = new CanonicalConnectivityModelLoaderImpl();
    // Each module path becomes one list entry, and calling with no paths passes an empty list to
    // the loader.
    CanonicalConnectivityModel ccm = ccmLoader.load(Arrays.asList(modules));
    return new MuleTranslator(ccm, config);
  }

  /**
   * Private, so instances exist only through fromModules with a model already loaded.
   */
  private MuleTranslator(CanonicalConnectivityModel model, MuleTranslatorConfig config) {
    super(model, config);
    this.config = config;
  }

  @Override
  protected String getPlatformName() {
    // Fixed identifier for this platform, distinct from the Flow translator's "flow-translator".
    return "mule-translator";
  }

  @Override
  protected Map<String, ?> getConnectorDescription(CodeSourceLocation testConnectionLocation, Collection<ConnectionProviderModel> connections, Collection<OperationModel> operations) {
    // The icon's name and alternate text call the config getters again, separately from the
    // top-level name and displayName below.
    var icon = Helpers.sequencedMapOf(
        java.util.Map.entry("name", config.getConnectorName()),
        java.util.Map.entry("alternateText", config.getConnectorDisplayName()),
        java.util.Map.entry("resource", "icon/icon.svg"),
        java.util.Map.entry("size", 1),
        java.util.Map.entry("dimensions", "0x0")
    );
    // Insertion order is kept, so keys come out as name, displayName, version, releaseStatus,
    // optional instructions, then description onward.
    var map = new LinkedHashMap<String, Object>();
    map.put("name", config.getConnectorName());
    map.put("displayName", config.getConnectorDisplayName());
    map.put("version", config.getConnectorVersion());
    // Release status and category are constants that the config cannot change.
    map.put("releaseStatus", "PILOT");
    var connectorInstructions = config.getConnectorInstructions();
    // A null instructions value, which is the config default, leaves the key out of the map
    // instead of storing null.
    if (connectorInstructions != null) {
      map.put("instructions", connectorInstructions);
    }
    map.put("description", config.getConnectorDescription());
    map.put("icons", List.of(icon));
    map.put("vendor", config.getConnectorVendor());
    map.put("category", "SELECT");
    // Connections and operations become references through the inherited helpers, and the
    // test-connection location is stored unchanged.
    map.put("connections", objectForReferencesToConnections(connections));
    map.put("testConnection", testConnectionLocation);
    map.put("operations", objectForReferencesToTransformedOperations(operations));
    // Value and metadata providers are always empty.
    map.put("valueProviders", Map.of());
    map.put("metadataProviders", Map.of());
    return map;
  }

  @Override
  protected Object getTaskOrLocationFor(OperationModel operationModel) {
    // Returns a task that pairs the config's runtime class with the operation, not a ready
    // location.
    return new TransformedOperationTask<>(config.getClass(), operationModel);
  }

  @Override
  protected CodeSourceLocation getConnectorLocation() {
    // The location comes from the handler's required getLocationForConnector and is tagged with
    // the Mule connector element symbol, using no annotation arguments.
    var location = config.getCustomizationHandler().getLocationForConnector();
    return location.addAnnotation(
        LibraryLocations.symbol("com::mulesoft::connectivity::mule::Metadata::MuleConnectorElement"),
        Map.of(),
        false
    );
  }

  @Override
  protected ConnectorTranslatorConfig getConfig() {
    // Unlike the Flow translator, the return type stays the general connector config, so callers
    // of this method see no Mule-specific members.
    return config;
  }
}
