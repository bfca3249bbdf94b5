package com.garletia.connectivity.flow.internal.servicemodel.loader;

import com.garletia.connectivity.flow.api.servicemodel.BindingsModel;
import com.garletia.connectivity.flow.api.servicemodel.Component;
import com.garletia.connectivity.flow.api.servicemodel.InParameterComponent;
import com.garletia.connectivity.flow.api.servicemodel.OperationComponent;
import com.garletia.connectivity.flow.api.servicemodel.OperationKind;
import com.garletia.connectivity.flow.api.servicemodel.OutParameterComponent;
import com.garletia.connectivity.flow.internal.servicemodel.ComponentRegistry;
import com.garletia.connectivity.flow.internal.servicemodel.TypeFactory;
import com.garletia.connectivity.flow.internal.util.TypeUtils;
import com.garletia.connectivity.linkweave.api.metadata.MetadataUtils;
import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.provider.MetadataProviderModel;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderModel;
import com.garletia.connectivity.linkweave.api.model.provider.ValueProviderModel;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.ReferenceType;

/**
 * Component used to load {@link OperationComponent}s from value and metadata providers.
 */
public class ProviderLoader {

  private final ComponentRegistry componentRegistry;
  private final TypeFactory typeFactory;

  /**
   * Creates a new instance of {@link ProviderLoader} with the given {@link ComponentRegistry} and {@link TypeFactory}.
   *
   * @param componentRegistry {@link ComponentRegistry} used to register components.
   * @param typeFactory       {@link TypeFactory} used to create types for the components.
   */
  public ProviderLoader(ComponentRegistry componentRegistry, TypeFactory typeFactory) {
    this.componentRegistry = componentRegistry;
    this.typeFactory = typeFactory;
  }

  /**
   * Loads a {@link ValueProviderModel} into an {@link OperationComponent} in the {@link ComponentRegistry}.
   *
   * @param valueProviderModel The value provider model to be loaded.
   */
  public void load(ValueProviderModel valueProviderModel) {
    // Value providers keep their paginated flag and use the provided value type as their output.
    load(valueProviderModel, OperationKind.VALUE_PROVIDER, valueProviderModel.isPaginated(),
        valueProviderModel.getProvidedValueType());
  }

  /**
   * Loads a {@link MetadataProviderModel} into an {@link OperationComponent} in the {@link ComponentRegistry}.
   *
   * @param metadataProviderModel The metadata provider model to be loaded.
   */
  public void load(MetadataProviderModel metadataProviderModel) {
    // Type providers are never paginated and get no output type, so no out parameter is created
    // for them.
    load(metadataProviderModel, OperationKind.TYPE_PROVIDER, false, null);
  }

  /**
   * Provider components always hang off the service component, which must already be registered,
   * and carry no version.
   */
  private void load(ProviderModel providerModel, OperationKind kind, boolean isPaginated,
                    @Nullable TypeModel outputType) {

    BindingsModel bindings = BindingsModel.builder().paginated(isPaginated).build();
    String actualBindings = bindings.toString();

    // A type provider whose bindings are empty stores an empty binding string rather than the
    // string form of an empty bindings object.
    if ((bindings.isEmpty() && OperationKind.TYPE_PROVIDER.equals(kind)) || OperationKind.EVENT_SOURCE.equals(kind)) {
      actualBindings = "";
    }
    //Create operation component
    OperationComponent operationComponent = OperationComponent
        .builder().name(providerModel.getName()).kind(kind.getValue())
        .outer(componentRegistry.getServiceComponent().getId())
        .binding(actualBindings)
        .build();

    //Register it first so that the parameters can reference its ID
    operationComponent = componentRegistry.registerComponent(operationComponent);
    //First We start by creating the in parameters which created recursively inside loadInputType method
    loadInputType(providerModel.getInputType(), operationComponent);
    // Null only for type providers; the component then has input parameters alone.
    if (outputType != null) {
      // Then we create the out parameter which is created recursively inside loadOutputType method
      loadOutputType(outputType, operationComponent);
    }
  }

  /**
   * Unlike operation input loading, no field path is tracked, no binding is set, and object fields
   * get no provider: every field type comes from the plain factory. Each in parameter is
   * registered before the type it owns and receives the type ID afterwards through
   * updateComponent.
   */
  private void loadInputType(TypeModel inputType, OperationComponent outer) {

    DWType dataType = inputType.getDataType();
    // Create all the input parameters recursively based on the fields of the input schema
    for (KeyValuePairType fieldType : TypeUtils.properties(dataType)) {
      // First we have to create the in parameter component for the field
      InParameterComponent inParameterComponent =
          componentRegistry.registerComponent(InParameterComponent.builder().name(fieldType.getKeyName())
              .outer(outer.getId())
              .required(!fieldType.isOptionalKey())
              .nullable(TypeUtils.isFieldTypeNullable(fieldType))
              .description(MetadataUtils.getDescription(fieldType.getValue()).orElse(""))
              .label(MetadataUtils.getLabel(fieldType).orElse(null))
              .build());

      //Then we make the type from a dwType
      Component parameterType = typeFactory.make(fieldType.getValue(), inParameterComponent);
      //We first register the parameter type component
      parameterType = componentRegistry.registerComponent(parameterType);
      //The we update the in parameter component with the type resolved id
      inParameterComponent.setParameterType(parameterType.getId());
      // and update the in parameter component in the registry
      componentRegistry.updateComponent(inParameterComponent);
    }
  }

  private void loadOutputType(TypeModel outputType, OperationComponent outer) {

    DWType dataType = outputType.getDataType();
    // Resolving the reference first makes the out parameter name the simple class name of the
    // target type rather than of the reference.
    if (dataType instanceof ReferenceType referenceType) {
      dataType = com.garletia.connectivity.linkweave.api.loader.TypeUtils
          .resolveReferenceType(referenceType);
    }
    // Create the output parameter for the output schema
    OutParameterComponent outParameterComponent =
        componentRegistry.registerComponent(OutParameterComponent.builder()
            .name(dataType.getClass().getSimpleName()).outer(outer.getId())
            .build());
    // The out parameter is registered before the type it owns; its binding stays unset.
    Component parameterType = typeFactory.make(dataType, outParameterComponent);
    parameterType = componentRegistry.registerComponent(parameterType);
    //Update the out parameter component with the type resolved id
    outParameterComponent.setParameterType(parameterType.getId());

    componentRegistry.updateComponent(outParameterComponent);
  }
}
