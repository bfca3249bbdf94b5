/*
 * Builds a MuleConnectorModel from a connector description object. It copies the scalar metadata,
 * then hands each nested section to a dedicated loader injected through the constructor. The
 * connections and operations sections are required, while testConnection, triggers, valueProviders
 * and metadataProviders are optional. Keys of the connections, triggers, value provider and
 * metadata provider sections become the names of the models loaded from them, whereas operations
 * are loaded without a name.
 */
package com.garletia.connectivity.mule.internal.loader;

import com.garletia.connectivity.linkweave.api.DataWeaveObjectReference;
import com.garletia.connectivity.linkweave.api.DataWeaveReference;
import com.garletia.connectivity.linkweave.api.loader.ConnectorLoader;
import com.garletia.connectivity.linkweave.api.loader.ModelLoader;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;
import com.garletia.connectivity.linkweave.api.model.provider.MetadataProviderModel;
import com.garletia.connectivity.linkweave.api.model.provider.ValueProviderModel;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerModel;
import com.garletia.connectivity.mule.internal.model.MuleConnectionProviderModel;
import com.garletia.connectivity.mule.internal.model.MuleConnectorModel;

import java.util.stream.Collectors;

import org.jspecify.annotations.NullUnmarked;
import org.mule.runtime.api.meta.Category;
import org.mule.weave.v2.api.tooling.ts.ObjectType;

public class MuleConnectorLoader extends ConnectorLoader<MuleConnectorModel, MuleConnectorModel.Builder, DataWeaveObjectReference> {

  /**
   * One loader per section. This one serves only the connector-level testConnection property;
   * per-connection validation goes through the loader inside connectionProviderLoader, which the
   * factory makes the same instance.
   */
  private final ModelLoader<TestConnectionModel, TestConnectionModel.Builder, DataWeaveObjectReference> testConnectionLoader;
  private final ModelLoader<MuleConnectionProviderModel, MuleConnectionProviderModel.Builder, DataWeaveObjectReference> connectionProviderLoader;
  private final ModelLoader<OperationModel, OperationModel.Builder, DataWeaveObjectReference> operationLoader;
  private final ModelLoader<TriggerModel, TriggerModel.Builder, DataWeaveObjectReference> triggerLoader;
  private final ModelLoader<ValueProviderModel, ValueProviderModel.Builder, DataWeaveReference<?>> valueProviderLoader;
  private final ModelLoader<MetadataProviderModel, MetadataProviderModel.Builder, DataWeaveReference<?>> metadataProviderLoader;

  public MuleConnectorLoader(ModelLoader<MuleConnectionProviderModel, MuleConnectionProviderModel.Builder, DataWeaveObjectReference> connectionProviderLoader,
                             ModelLoader<TestConnectionModel, TestConnectionModel.Builder, DataWeaveObjectReference> testConnectionLoader,
                             ModelLoader<OperationModel, OperationModel.Builder, DataWeaveObjectReference> operationLoader,
                             ModelLoader<TriggerModel, TriggerModel.Builder, DataWeaveObjectReference> triggerLoader,
                             ModelLoader<ValueProviderModel, ValueProviderModel.Builder, DataWeaveReference<?>> valueProviderLoader,
                             ModelLoader<MetadataProviderModel, MetadataProviderModel.Builder, DataWeaveReference<?>> metadataProviderLoader) {
    this.connectionProviderLoader = connectionProviderLoader;
    this.testConnectionLoader = testConnectionLoader;
    this.operationLoader = operationLoader;
    this.triggerLoader = triggerLoader;
    this.valueProviderLoader = valueProviderLoader;
    this.metadataProviderLoader = metadataProviderLoader;
  }

  @Override
  protected MuleConnectorModel.Builder createBuilder() {
    return new MuleConnectorModel.Builder();
  }

  @Override
  @NullUnmarked
  protected MuleConnectorModel.Builder configureBuilder(MuleConnectorModel.Builder builder,
                                                        DataWeaveObjectReference connectorObject,
                                                        String name) {
    // The property lookups below assume an object, so any other type is rejected up front, naming
    // the base type that was found.
    if (!(connectorObject.getType() instanceof ObjectType))
      throw new IllegalStateException(
                                      "Invalid connector type. Expected Object but " + connectorObject.getType().getBaseType()
                                          + " found");

    // Each scalar property is copied only when present, so a missing one leaves whatever the
    // builder already holds. The name parameter is not used for withName.
    connectorObject
        .getProperty("name")
        .map(DataWeaveReference::asString)
        .ifPresent(builder::withName);

    connectorObject
        .getProperty("displayName")
        .map(DataWeaveReference::asString)
        .ifPresent(builder::withDisplayName);

    connectorObject
        .getProperty("version")
        .map(DataWeaveReference::asString)
        .ifPresent(builder::withVersion);

    connectorObject
        .getProperty("description")
        .map(DataWeaveReference::asString)
        .ifPresent(builder::withDescription);

    connectorObject
        .getProperty("vendor")
        .map(DataWeaveReference::asString)
        .ifPresent(builder::withVendor);

    // The text is upper-cased before Category.valueOf, so "community" maps to COMMUNITY. A value
    // matching no constant makes valueOf throw IllegalArgumentException.
    connectorObject
        .getProperty("category")
        .map(DataWeaveReference::asString)
        .ifPresent(category -> builder.withCategory(Category.valueOf(category.toUpperCase())));

    builder.withModelReference(connectorObject.getPath());

    // The connections property must be an object. Each of its keys becomes the connection name,
    // which MuleConnectionProviderLoader requires to be non-null, and the models are collected
    // into an unmodifiable list.
    builder
        .withConnections(
                         connectorObject
                             .requireObjectProperty("connections")
                             .properties()
                             .map(e -> connectionProviderLoader.loadModel(e.getValue().asObjectReference(), e.getKey()))
                             .collect(Collectors.toUnmodifiableList()));

    // Unlike per-connection tests, the connector-level test connection is loaded with the
    // connector's name argument.
    connectorObject
        .getObjectProperty("testConnection")
        .ifPresent(tc -> builder
            .withTestConnection(testConnectionLoader.loadModel(tc, name)));

    // Operations are required as well, but each is loaded with a null name, unlike connections and
    // triggers.
    builder.withOperations(connectorObject.requireObjectProperty("operations").properties()
        .map(e -> operationLoader.loadModel(e.getValue().asObjectReference(), null))
        .toList());

    // Optional.stream turns a missing triggers property into an empty stream, so withTriggers is
    // always called, with an empty list when there are no triggers.
    builder.withTriggers(connectorObject.getObjectProperty("triggers").stream()
        .flatMap(DataWeaveObjectReference::properties)
        .map(e -> triggerLoader.loadModel(e.getValue().asObjectReference(), e.getKey()))
        .toList());

    // Value and metadata provider entries are passed as plain references rather than object
    // references, matching those loaders' DataWeaveReference input. When either section is absent,
    // its builder setter is not called.
    connectorObject
        .getObjectProperty("valueProviders")
        .ifPresent(vp -> builder.withValueProviders(vp.properties()
            .map(e -> valueProviderLoader.loadModel(e.getValue(), e.getKey()))
            .collect(Collectors.toList())));

    connectorObject
        .getObjectProperty("metadataProviders")
        .ifPresent(mp -> builder
            .withMetadataProviders(mp.properties()
                .map(e -> metadataProviderLoader.loadModel(e.getValue(), e.getKey()))
                .toList()));

    return builder;
  }

}
