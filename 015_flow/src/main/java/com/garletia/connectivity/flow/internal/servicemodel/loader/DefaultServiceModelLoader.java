/*
 * Turns a FlowConnectorModel into a ServiceModel. It registers components into the
 * ComponentRegistry that it shares with the TypeFactory, then returns every registered component
 * in ascending id order. One top-level ServiceComponent is registered first. Each version of each
 * operation and trigger is adapted by QueryBuilderAdapter and loaded by ExecutableComponentLoader
 * with the service component as its outer component. Value providers and metadata providers are
 * loaded by ProviderLoader without an outer component.
 */
package com.garletia.connectivity.flow.internal.servicemodel.loader;

import com.garletia.connectivity.flow.api.model.FlowConnectorModel;
import com.garletia.connectivity.flow.internal.servicemodel.loader.handler.ComponentRegistry;
import com.garletia.connectivity.flow.internal.servicemodel.loader.handler.TypeFactory;
import com.garletia.connectivity.flow.internal.servicemodel.loader.r256.Patch;
import com.garletia.connectivity.flow.internal.servicemodel.model.Component;
import com.garletia.connectivity.flow.internal.servicemodel.model.ServiceComponent;
import com.garletia.connectivity.flow.internal.servicemodel.model.ServiceModel;
import com.garletia.connectivity.flow.internal.servicemodel.querybuilder.QueryBuilderAdapter;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;
import com.garletia.connectivity.linkweave.api.model.provider.MetadataProviderModel;
import com.garletia.connectivity.linkweave.api.model.provider.ValueProviderModel;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerModel;

import java.util.Comparator;
import java.util.Map;

public class DefaultServiceModelLoader implements ServiceModelLoader {

  private final ComponentRegistry componentRegistry;
  private final ProviderLoader providerLoader;
  private final ExecutableComponentLoader executableComponentLoader;

  public DefaultServiceModelLoader(TypeFactory typeFactory, Patch patch) {
    // The registry is taken from the type factory, so components made by the type factory and by
    // both loaders all end up in the same registry that loadServiceModel reads.
    this.componentRegistry = typeFactory.getComponentRegistry();
    this.providerLoader = new ProviderLoader(this.componentRegistry, typeFactory);
    this.executableComponentLoader = new ExecutableComponentLoader(this.componentRegistry, typeFactory, patch);
  }

  @Override
  public ServiceModel loadServiceModel(FlowConnectorModel flowConnectorModel) {
    // Called for its side effect: it fills componentRegistry, which the next statement reads.
    loadServiceComponent(flowConnectorModel);

    // Each id is passed to Long.valueOf and compared as a Long, so the result follows numeric
    // order of ids, with 9 before 10.
    return ServiceModel.builder()
        .components(componentRegistry.getComponents()
            .entrySet()
            .stream()
            .sorted(Comparator.comparing(x -> Long.valueOf(x.getValue().getId())))
            .map(Map.Entry::getValue)
            .toList())
        .build();
  }

  private void loadServiceComponent(FlowConnectorModel flowConnectorModel) {
    ServiceComponent serviceComponent = ServiceComponent.builder()
        .name(flowConnectorModel.getDeveloperName())
        .description(flowConnectorModel.getDescription())
        .build();
    // This object is registered before any operation or trigger, and each of those records
    // outer.getId() of this same object as its parent.
    componentRegistry.registerComponent(serviceComponent);

    // Components are loaded in this order: operations, value providers, metadata providers,
    // triggers.
    loadOperations(flowConnectorModel, serviceComponent);
    loadValueProviders(flowConnectorModel);
    loadTypeProviders(flowConnectorModel);
    loadTriggers(flowConnectorModel, serviceComponent);
  }

  private void loadOperations(FlowConnectorModel flowConnectorModel, Component outer) {
    for (OperationModel operation : flowConnectorModel.getOperations()) {
      // Each version key becomes its own operation component; for example, key 2 is stored as
      // version "2".
      for (Map.Entry<Integer, OperationModel> versionedOperation : operation.getVersions().entrySet()) {
        String version = versionedOperation.getKey().toString();
        // Adaptation happens per version, so the loader and the binding logic see the
        // query-builder-adapted model.
        OperationModel adaptedOperation = QueryBuilderAdapter.adapt(versionedOperation.getValue());
        executableComponentLoader.load(adaptedOperation, version, outer);
      }
    }
  }

  private void loadValueProviders(FlowConnectorModel flowConnectorModel) {
    for (ValueProviderModel valueProvider : flowConnectorModel.getValueProviders()) {
      providerLoader.load(valueProvider);
    }
  }

  private void loadTypeProviders(FlowConnectorModel flowConnectorModel) {
    for (MetadataProviderModel metadataProvider : flowConnectorModel.getMetadataProviders()) {
      providerLoader.load(metadataProvider);
    }
  }

  private void loadTriggers(FlowConnectorModel flowConnectorModel, Component outer) {
    for (TriggerModel trigger : flowConnectorModel.getTriggers()) {
      for (Map.Entry<Integer, TriggerModel> versionedTrigger : trigger.getVersions().entrySet()) {
        String version = versionedTrigger.getKey().toString();
        // Triggers are adapted the same way as operations before loading.
        TriggerModel adaptedTrigger = QueryBuilderAdapter.adapt(versionedTrigger.getValue());
        executableComponentLoader.load(adaptedTrigger, version, outer);
      }
    }
  }
}
