/*
 * Turns a canonical connectivity model, loaded from module paths, into a Flow connector
 * translation by filling the hooks that AbstractConnectorTranslator declares. fromModules is the
 * only way to build one: it loads the model, then the constructor passes model and config to the
 * superclass. The overrides supply the platform name, an ordered connector description map, a
 * transformation task per operation, and the connector location tagged as a Flow element. All
 * values come from the Flow config and its customization handler.
 */
package com.garletia.connectivity.codegen.api.flow;

import com.garletia.connectivity.codegen.api.flow.config.FlowTranslatorConfig;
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
 * Canonical Connectivity Model Translator into a Flow Connector Translation.
 */
public final class FlowTranslator extends AbstractConnectorTranslator {

  /**
   * Kept with the narrower Flow type so that Flow-only getters such as getConnectorSince and the
   * Flow customization handler can be reached without casting.
   */
  private final FlowTranslatorConfig config;

  /**
   * Private, so every instance goes through fromModules and always starts with a loaded model.
   */
  private FlowTranslator(CanonicalConnectivityModel model, FlowTranslatorConfig config) {
    super(model, config);
    this.config = config;
  }

  /**
   * Generates a new {@link FlowTranslator}.
   *
   * @param config Flow Translator Configuration
   * @param modules list of modules paths to consider to configure the translator.
   * @return new instance of {@link FlowTranslator}
   */
  public static FlowTranslator fromModules(FlowTranslatorConfig config, String... modules) {
    CanonicalConnectivityModelLoader ccmLoader = new CanonicalConnectivityModelLoaderImpl();
    // Each module path becomes one list entry, and calling with no paths passes an empty list to
    // the loader.
    CanonicalConnectivityModel ccm = ccmLoader.load(Arrays.asList(modules));
    return new FlowTranslator(ccm, config);
  }


  @Override
  protected String getPlatformName() {
    // Fixed identifier for this platform, distinct from the Mule translator's "mule-translator".
    return "flow-translator";
  }

  @Override
  protected Map<String, ?> getConnectorDescription(CodeSourceLocation testConnectionLocation, Collection<ConnectionProviderModel> connections, Collection<OperationModel> operations) {
    var name = config.getConnectorName();
    var displayName = config.getConnectorDisplayName();
    // The single icon reuses the connector name and display name as its name and alternate text;
    // resource, size and dimensions are constants.
    var icon = Helpers.sequencedMapOf(
        java.util.Map.entry("name", name),
        java.util.Map.entry("alternateText", displayName),
        java.util.Map.entry("resource", "icon/icon.svg"),
        java.util.Map.entry("size", 1),
        java.util.Map.entry("dimensions", "0x0")
    );
    // A LinkedHashMap keeps keys in insertion order, so the description always lists name,
    // displayName, version and since first, then optional instructions, then the rest.
    var map = new LinkedHashMap<String, Object>();
    map.put("name", name);
    map.put("displayName", displayName);
    map.put("version", config.getConnectorVersion());
    // Only the Flow description has this key; its default comes from FlowTranslatorConfig unless
    // overridden.
    map.put("since", config.getConnectorSince());
    var connectorInstructions = config.getConnectorInstructions();
    // When the config returns null, which is the default, the instructions key is left out
    // entirely rather than stored with a null value.
    if (connectorInstructions != null) {
      map.put("instructions", connectorInstructions);
    }
    map.put("description", config.getConnectorDescription());
    map.put("icons", List.of(icon));
    map.put("vendor", config.getConnectorVendor());
    // Connections and operations are stored as references built by the inherited helpers, while
    // the test-connection location is stored as given.
    map.put("connections", objectForReferencesToConnections(connections));
    map.put("testConnection", testConnectionLocation);
    map.put("operations", objectForReferencesToTransformedOperations(operations));
    // Value and metadata providers are always empty maps here.
    map.put("valueProviders", Map.of());
    map.put("metadataProviders", Map.of());
    return map;
  }

  @Override
  protected Object getTaskOrLocationFor(OperationModel operation) {
    // Each operation yields a task instead of a location; the task carries the config's runtime
    // class together with the operation.
    return new TransformedOperationTask<>(config.getClass(), operation);
  }

  @Override
  protected CodeSourceLocation getConnectorLocation() {
    // The handler must implement getLocationForConnector, because that location is what gets
    // tagged with the Flow connector element symbol, using no annotation arguments.
    var location = config.getCustomizationHandler().getLocationForConnector();
    return location.addAnnotation(
      LibraryLocations.symbol("com::mulesoft::connectivity::flow::Metadata::FlowConnectorElement"),
      Map.of(),
      false
    );
  }

  @Override
  protected FlowTranslatorConfig getConfig() {
    // The covariant return type gives callers the Flow config without a cast.
    return config;
  }

}
