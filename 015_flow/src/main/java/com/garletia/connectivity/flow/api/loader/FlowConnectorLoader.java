/*
 * Builds a FlowConnectorModel from a DataWeave connector object. It copies the object's scalar
 * properties and icons, and hands each nested section to one of six injected model loaders.
 * configureBuilder needs an ExtraData record. That record supplies the version, plus a release
 * status and since value that the object's own properties override. Connections are loaded, then
 * checked so that no two share an authentication type and subtype, and only then set on the
 * builder. Connections and operations are read on every call; test connection, triggers, value
 * providers and metadata providers only when present.
 */
package com.garletia.connectivity.flow.api.loader;

import com.garletia.connectivity.flow.api.model.FlowConnectionProviderModel;
import com.garletia.connectivity.flow.api.model.FlowConnectorModel;
import com.garletia.connectivity.flow.api.model.FlowOperationModel;
import com.garletia.connectivity.flow.api.model.IconMetadata;
import com.garletia.connectivity.flow.api.model.ReleaseStatus;
import com.garletia.connectivity.flow.internal.connection.AuthenticationTypeExtractor;
import com.garletia.connectivity.linkweave.api.DataWeaveObjectReference;
import com.garletia.connectivity.linkweave.api.DataWeaveReference;
import com.garletia.connectivity.linkweave.api.loader.ConnectorLoader;
import com.garletia.connectivity.linkweave.api.loader.ModelLoader;
import com.garletia.connectivity.linkweave.api.model.connection.AuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;
import com.garletia.connectivity.linkweave.api.model.provider.MetadataProviderModel;
import com.garletia.connectivity.linkweave.api.model.provider.ValueProviderModel;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.ObjectType;

public class FlowConnectorLoader
    extends ConnectorLoader<FlowConnectorModel, FlowConnectorModel.Builder, DataWeaveObjectReference> {

  /**
   * The loader for the connector-level test connection
   */
  private final ModelLoader<TestConnectionModel, TestConnectionModel.Builder, DataWeaveObjectReference> testConnectionLoader;

  /**
   * Loads each entry under connections, given the entry key as its name.
   */
  private final ModelLoader<FlowConnectionProviderModel, FlowConnectionProviderModel.Builder, DataWeaveObjectReference> connectionProviderLoader;

  private final ModelLoader<FlowOperationModel, FlowOperationModel.Builder, DataWeaveObjectReference> operationLoader;

  private final ModelLoader<TriggerModel, TriggerModel.Builder, DataWeaveObjectReference> triggerLoader;

  /**
   * Value and metadata provider loaders take any DataWeaveReference, not only object references.
   */
  private final ModelLoader<ValueProviderModel, ValueProviderModel.Builder, DataWeaveReference<?>> valueProviderLoader;

  private final ModelLoader<MetadataProviderModel, MetadataProviderModel.Builder, DataWeaveReference<?>> metadataProviderLoader;

  /**
   * Values supplied outside the connector object. since may be null, and then only the object's
   * since property can set it.
   */
  public record ExtraData(String connectorVersion, ReleaseStatus releaseStatus, @Nullable String since) {

    /**
     * Form without since, which leaves it null.
     */
    public ExtraData(String connectorVersion, ReleaseStatus releaseStatus) {
      this(connectorVersion, releaseStatus, null);
    }

  }

  public FlowConnectorLoader(ModelLoader<FlowConnectionProviderModel, FlowConnectionProviderModel.Builder, DataWeaveObjectReference> connectionProviderLoader,
                             ModelLoader<FlowOperationModel, FlowOperationModel.Builder, DataWeaveObjectReference> operationLoader,
                             ModelLoader<TriggerModel, TriggerModel.Builder, DataWeaveObjectReference> triggerLoader,
                             ModelLoader<TestConnectionModel, TestConnectionModel.Builder, DataWeaveObjectReference> testConnectionLoader,
                             ModelLoader<ValueProviderModel, ValueProviderModel.Builder, DataWeaveReference<?>> valueProviderLoader,
                             ModelLoader<MetadataProviderModel, MetadataProviderModel.Builder, DataWeaveReference<?>> metadataProviderLoader) {
    this.connectionProviderLoader = connectionProviderLoader;
    this.operationLoader = operationLoader;
    this.triggerLoader = triggerLoader;
    this.testConnectionLoader = testConnectionLoader;
    this.valueProviderLoader = valueProviderLoader;
    this.metadataProviderLoader = metadataProviderLoader;
  }

  @Override
  public FlowConnectorModel.Builder createBuilder() {
    return new FlowConnectorModel.Builder();
  }

  @Override
  public FlowConnectorModel.Builder configureBuilder(FlowConnectorModel.Builder builder,
                                                     DataWeaveObjectReference connectorObject,
                                                     @Nullable String name,
                                                     @Nullable Object extraData) {
    // Rejects non-object connector values before any property is read. The message names the base
    // type that was found.
    if (!(connectorObject.getType() instanceof ObjectType)) {
      throw new IllegalStateException("Invalid connector type. Expected Object but "
          + connectorObject.getType().getBaseType() + " found");
    }
    connectorObject.getProperty("name").map(DataWeaveReference::asString).ifPresent(builder::withName);
    connectorObject.getProperty("displayName").map(DataWeaveReference::asString).ifPresent(builder::withDisplayName);
    connectorObject.getProperty("instructions").map(DataWeaveReference::asString).ifPresent(builder::withInstructions);
    // extraData is typed Object in the signature. A null fails here with this message, and any
    // type other than ExtraData fails with a ClassCastException.
    var extra = (ExtraData) Objects.requireNonNull(extraData, "Extra data must be supplied to set the version and the release status");
    builder.withVersion(Objects.requireNonNull(extra.connectorVersion(), "A connector version must be provided as extra data"));
    // This value is only a default: a releaseStatus property on the object, parsed by
    // ReleaseStatus.fromString, replaces it just below.
    builder.withReleaseStatus(Objects.requireNonNull(extra.releaseStatus(), "A connector release status must be provided as extra data"));
    connectorObject.getProperty("releaseStatus").map(DataWeaveReference::asString)
        .ifPresent(releaseStatus -> builder.withReleaseStatus(ReleaseStatus.fromString(releaseStatus)));
    connectorObject.getProperty("description").map(DataWeaveReference::asString).ifPresent(builder::withDescription);
    connectorObject.getProperty("vendor").map(DataWeaveReference::asString).ifPresent(builder::withVendor);
    // The object's since wins. extra.since is used only when the property is absent, and nothing
    // is set when both are missing.
    connectorObject.getProperty("since").map(DataWeaveReference::asString)
        .ifPresentOrElse(builder::withSince, () -> {
          if (extra.since != null) {
            builder.withSince(extra.since);
          }
        });
    builder.withModelReference(connectorObject.getPath());
    var icons = new ArrayList<IconMetadata>();
    // icons must be a list of maps whose name, alternateText and resource values are strings;
    // other shapes fail with a ClassCastException. A missing key gives null to the icon builder.
    connectorObject.getProperty("icons").map(DataWeaveReference::getValue).ifPresent(modelIcons -> ((List<?>) modelIcons)
        .forEach(iconData -> {
          Map<?, ?> modelIcon = (Map<?, ?>) iconData;
          var iconName = (String) modelIcon.get("name");
          var alternateText = (String) modelIcon.get("alternateText");
          var resource = (String) modelIcon.get("resource");
          var iconMetadata =
              new IconMetadata.Builder().withName(iconName).withAlternateText(alternateText).withResource(resource).build();
          icons.add(iconMetadata);
        }));
    // Called even when there is no icons property, so the builder always receives a list, possibly
    // an empty one.
    builder.withIcons(icons);

    var connections = connectorObject
        .requireObjectProperty("connections")
        .properties()
        .map(e -> connectionProviderLoader.loadModel(e.getValue().asObjectReference(), e.getKey()))
        .toList();

    // Validated before being set, so a duplicate authentication pair aborts the whole load.
    validateConnections(connections);
    builder.withConnections(connections);
    // The connector-level test connection is loaded with a null name.
    connectorObject.getObjectProperty("testConnection")
        .ifPresent(tc -> builder.withTestConnection(testConnectionLoader.loadModel(tc, null)));
    var operationObject = connectorObject.requireObjectProperty("operations");
    // Operations get a null name; the entry key is not passed, unlike for connections, triggers
    // and providers.
    builder.withOperations(operationObject.properties()
        .map(e -> operationLoader.loadModel(e.getValue().asObjectReference(), null)).toList());
    connectorObject.getObjectProperty("triggers").ifPresent(trigger -> {
      builder.withTriggers(trigger.properties()
          .map(e -> triggerLoader.loadModel(e.getValue().asObjectReference(), e.getKey())).toList());
    });

    connectorObject.getObjectProperty("valueProviders").ifPresent(vp -> {
      // The raw property value is passed without asObjectReference, which matches the
      // DataWeaveReference<?> loaders.
      builder.withValueProviders(vp.properties().map(e -> valueProviderLoader.loadModel(e.getValue(), e.getKey())).toList());
    });

    connectorObject.getObjectProperty("metadataProviders").ifPresent(vp -> {
      builder.withMetadataProviders(vp.properties().map(e -> metadataProviderLoader.loadModel(e.getValue(), e.getKey())).toList());
    });

    return builder;
  }

  /**
   * Builds a key "type|subType" for each connection, with an absent subtype counted as empty. It
   * throws on the first repeated key and names both connections. Connections without an
   * authentication type are skipped, so any number of them may exist. For example, two connections
   * of type T with null subtypes both give "T|", and the message shows subtype 'null'.
   */
  private static void validateConnections(List<FlowConnectionProviderModel> connections) {
    Map<String, String> authKeyToConnectionName = new HashMap<>();

    for (FlowConnectionProviderModel connection : connections) {
      AuthenticationType authenticationType = connection.getAuthenticationType();
      if (authenticationType == null) {
        continue;
      }

      AuthenticationTypeExtractor extractor = AuthenticationTypeExtractor.getFrom(authenticationType);
      String type = extractor.getType().name();
      String subType = Optional.ofNullable(extractor.getSubType()).orElse("");
      String key = type + "|" + subType;

      // putIfAbsent keeps the first connection's name and returns it on a clash, so the message
      // can name both connections.
      String existing = authKeyToConnectionName.putIfAbsent(key, connection.getName());
      if (existing != null) {
        throw new IllegalStateException(
                                        "Multiple connections found with the same authentication type and subtype: type='"
                                            + type + "' subtype='" + (subType.isEmpty() ? "null" : subType)
                                            + "' (connections '" + existing + "' and '" + connection.getName() + "')");
      }
    }
  }
}
