package com.garletia.connectivity.flow.internal.servicemodel.loader;

import com.garletia.connectivity.flow.api.model.FlowConnectorModel;
import com.garletia.connectivity.flow.api.model.FlowOperationModel;
import com.garletia.connectivity.flow.api.servicemodel.Component;
import com.garletia.connectivity.flow.api.servicemodel.ServiceComponent;
import com.garletia.connectivity.flow.api.servicemodel.ServiceModel;
import com.garletia.connectivity.flow.internal.servicemodel.ComponentRegistry;
import com.garletia.connectivity.flow.internal.servicemodel.Patch;
import com.garletia.connectivity.flow.internal.servicemodel.TypeFactory;
import com.garletia.connectivity.flow.internal.servicemodel.querybuilder.QueryBuilderAdapter;
import com.garletia.connectivity.linkweave.api.model.provider.MetadataProviderModel;
import com.garletia.connectivity.linkweave.api.model.provider.ValueProviderModel;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerModel;

import java.util.Comparator;
import java.util.Map;

/**
 * Default implementation of the {@link ServiceModelLoader} interface. This class is responsible for loading a service
 * model from a {@link FlowConnectorModel} and building the corresponding {@link ServiceModel}.
 * <p>
 * It uses a {@link ComponentRegistry} to manage components and a {@link TypeFactory} to create types. It also
 * manages providers and operations, ensuring that the service model is correctly constructed.
 * </p>
 */
public class DefaultServiceModelLoader implements ServiceModelLoader {

  /**
   * One registry, taken from the type factory, is shared by both loaders, so operations,
   * providers, parameters and types all land in the same component set.
   */
  private final ComponentRegistry componentRegistry;
  private final ProviderLoader providerLoader;
  private final ExecutableComponentLoader executableComponentLoader;

  /**
   * The patch goes only to the executable component loader, which accepts null; providers are
   * loaded without it.
   */
  public DefaultServiceModelLoader(TypeFactory typeFactory, Patch patch) {
    this.componentRegistry = typeFactory.getComponentRegistry();
    this.providerLoader = new ProviderLoader(componentRegistry, typeFactory);
    this.executableComponentLoader = new ExecutableComponentLoader(componentRegistry, typeFactory, patch);
  }

  /**
   * The returned list is ordered by each ID converted with Long.valueOf, so order is numeric
   * rather than the registry map's iteration order.
   */
  @Override
  public ServiceModel loadServiceModel(FlowConnectorModel model) {
    //First we load all the service components into the registry.
    loadServiceComponent(model);
    //Once the service was loaded we collect the registered components and return the ServiceModel
    return ServiceModel.builder()
        .components(componentRegistry.getComponents().entrySet().stream()
            .sorted(Comparator.comparing(x -> Long.valueOf(x.getValue().getId()))) //Sort based on component ID
            .map(Map.Entry::getValue)
            .toList()).build();
  }

  /**
   * The service component must be registered before any loader runs: operations and triggers take
   * it as their outer component, and providers look it up through the registry.
   */
  private void loadServiceComponent(FlowConnectorModel flowConnectorModel) {
    //Create the service component with the basic properties
    ServiceComponent serviceComponent = ServiceComponent.builder().name(flowConnectorModel.getDeveloperName())
        .description(flowConnectorModel.getDescription())
        .build();
    // Register it first so that the nested components can reference its ID
    componentRegistry.registerComponent(serviceComponent);
    // Then we create the operations, they have a reference to their outer component (the service component)
    loadOperations(flowConnectorModel, serviceComponent);
    // Then we load the value providers
    loadValueProviders(flowConnectorModel);
    // Then we load the type providers
    loadTypeProviders(flowConnectorModel);
    // Last we create the triggers
    loadTriggers(flowConnectorModel, serviceComponent);
  }

  /**
   * Each operation yields one component per entry of its versions map, not one for the operation
   * itself, so an empty map loads nothing. A version key of 2 becomes the version string "2", and
   * each version is adapted before loading.
   */
  private void loadOperations(FlowConnectorModel flowConnectorModel, Component outer) {
    for (FlowOperationModel operation : flowConnectorModel.getOperations()) {
      for (Map.Entry<Integer, FlowOperationModel> versionedOperation : operation.getVersions().entrySet()) {
        String version = versionedOperation.getKey().toString();
        FlowOperationModel adaptedOperation = QueryBuilderAdapter.adapt(versionedOperation.getValue());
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

  /**
   * Triggers expand per version exactly like operations, each version adapted before it is loaded.
   */
  private void loadTriggers(FlowConnectorModel flowConnectorModel, Component outer) {
    for (TriggerModel trigger : flowConnectorModel.getTriggers()) {
      for (Map.Entry<Integer, ? extends TriggerModel> versionedTrigger : trigger.getVersions().entrySet()) {
        String version = versionedTrigger.getKey().toString();
        TriggerModel adaptedTrigger = QueryBuilderAdapter.adapt(versionedTrigger.getValue());
        executableComponentLoader.load(adaptedTrigger, version, outer);
      }
    }
  }

}
