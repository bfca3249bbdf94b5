/*
 * Turns value-provider and metadata-provider models into operation components in the shared
 * ComponentRegistry, then registers one input-parameter component per property of the provider's
 * input type and, for value providers only, one output parameter. Both public overloads funnel
 * into the private load, which registers the operation under the service component, so that
 * component must already be registered or getServiceComponent throws. Each parameter is registered
 * before its type is made, so the TypeFactory can use the parameter as the type's outer. The
 * parameter is then updated with the id of the registered type.
 */
package com.garletia.connectivity.flow.internal.servicemodel.loader;

import com.garletia.connectivity.flow.internal.servicemodel.loader.handler.ComponentRegistry;
import com.garletia.connectivity.flow.internal.servicemodel.loader.handler.TypeFactory;
import com.garletia.connectivity.flow.internal.servicemodel.model.BindingsModel;
import com.garletia.connectivity.flow.internal.servicemodel.model.Component;
import com.garletia.connectivity.flow.internal.servicemodel.model.InParameterComponent;
import com.garletia.connectivity.flow.internal.servicemodel.model.OperationComponent;
import com.garletia.connectivity.flow.internal.servicemodel.model.OperationKind;
import com.garletia.connectivity.flow.internal.servicemodel.model.OutParameterComponent;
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
 * Loads value providers and metadata providers as operation components,
 * together with their input and output parameters.
 */
public class ProviderLoader {

  private final ComponentRegistry componentRegistry;
  private final TypeFactory typeFactory;

  public ProviderLoader(ComponentRegistry componentRegistry, TypeFactory typeFactory) {
    this.componentRegistry = componentRegistry;
    this.typeFactory = typeFactory;
  }

  /**
   * Value providers pass their paginated flag and provided value type, so they are the only kind
   * that gets an output parameter.
   */
  public void load(ValueProviderModel valueProviderModel) {
    load(valueProviderModel, OperationKind.VALUE_PROVIDER,
        valueProviderModel.isPaginated(),
        valueProviderModel.getProvidedValueType());
  }

  /**
   * Metadata providers are always built with paginated false and a null output type, so no output
   * parameter is loaded for them.
   */
  public void load(MetadataProviderModel metadataProviderModel) {
    load(metadataProviderModel, OperationKind.TYPE_PROVIDER, false,
        null);
  }

  private void load(ProviderModel providerModel, OperationKind kind,
      boolean isPaginated,
      @Nullable TypeModel outputType) {
    BindingsModel bindings = BindingsModel.builder()
        .paginated(isPaginated)
        .build();
    String actualBindings = bindings.toString();
    // An event-source kind always gets an empty binding string; a type provider gets one only when
    // the bindings model reports itself empty, otherwise its toString form is kept.
    if ((bindings.isEmpty() && OperationKind.TYPE_PROVIDER.equals(kind)) ||
        OperationKind.EVENT_SOURCE.equals(kind)) {
      actualBindings = "";
    }
    OperationComponent operationComponent = OperationComponent.builder()
        .name(providerModel.getName())
        .kind(kind.getValue())
        .outer(componentRegistry.getServiceComponent().getId())
        .binding(actualBindings)
        .build();
    // The registry may hand back an already stored component with the same key when the component
    // is unique, so the returned instance is used and its id becomes the outer of the parameters.
    operationComponent = componentRegistry.registerComponent(operationComponent);
    loadInputType(providerModel.getInputType(),
        operationComponent);

    if (outputType != null) {
      loadOutputType(outputType, operationComponent);
    }
  }

  private void loadInputType(TypeModel inputType, OperationComponent outer) {
    DWType dataType = inputType.getDataType();
    // One input parameter per property: required is the inverse of the optional-key flag,
    // description defaults to an empty string and label to null.
    for (KeyValuePairType fieldType : TypeUtils.properties(dataType)) {
      InParameterComponent inParameterComponent = componentRegistry.registerComponent(InParameterComponent.builder()
          .name(fieldType.getKeyName())
          .outer(outer.getId())
          .required(!fieldType.isOptionalKey())
          .nullable(TypeUtils.isFieldTypeNullable(fieldType))
          .description(MetadataUtils.getDescription(fieldType.getValue()).orElse(""))
          .label(MetadataUtils.getLabel(fieldType).orElse(null))
          .build());
      // The registered parameter must exist first so it has an id for the made type to point at as
      // its outer.
      Component parameterType = typeFactory.make(fieldType.getValue(),
          inParameterComponent);
      // Registering may return an existing unique type, whose id is then the one stored on the
      // parameter.
      parameterType = componentRegistry.registerComponent(parameterType);
      inParameterComponent.setParameterType(parameterType.getId());
      // updateComponent throws unless the parameter was registered, which the call above
      // guarantees.
      componentRegistry.updateComponent(inParameterComponent);
    }
  }

  private void loadOutputType(TypeModel outputType, OperationComponent outer) {
    DWType dataType = outputType.getDataType();
    // A reference is resolved first so that both the parameter name (the Java simple class name of
    // the DataWeave type) and the made type come from the target type.
    if (dataType instanceof ReferenceType) {
      dataType = com.garletia.connectivity.linkweave.api.loader.TypeUtils.resolveReferenceType((ReferenceType) dataType);
    }
    OutParameterComponent outParameterComponent = componentRegistry.registerComponent(OutParameterComponent.builder()
        .name(dataType.getClass().getSimpleName())
        .outer(outer.getId())
        .build());
    Component parameterType = typeFactory.make(dataType, outParameterComponent);
    parameterType = componentRegistry.registerComponent(parameterType);
    outParameterComponent.setParameterType(parameterType.getId());
    componentRegistry.updateComponent(outParameterComponent);
  }
}
