package com.garletia.connectivity.flow.internal.servicemodel.loader;

import com.google.gson.Gson;
import com.garletia.connectivity.flow.api.metadata.FlowMetadataUtils;
import com.garletia.connectivity.flow.api.model.FlowOperationModel;
import com.garletia.connectivity.flow.api.servicemodel.BindingsModel;
import com.garletia.connectivity.flow.api.servicemodel.Component;
import com.garletia.connectivity.flow.api.servicemodel.InParameterComponent;
import com.garletia.connectivity.flow.api.servicemodel.OperationComponent;
import com.garletia.connectivity.flow.api.servicemodel.OperationKind;
import com.garletia.connectivity.flow.api.servicemodel.OutParameterComponent;
import com.garletia.connectivity.flow.internal.servicemodel.BindingSupport;
import com.garletia.connectivity.flow.internal.servicemodel.ComponentRegistry;
import com.garletia.connectivity.flow.internal.servicemodel.Patch;
import com.garletia.connectivity.flow.internal.servicemodel.TypeFactory;
import com.garletia.connectivity.flow.internal.util.TypeUtils;
import com.garletia.connectivity.linkweave.api.loader.WeaveTypeSimplifier;
import com.garletia.connectivity.linkweave.api.metadata.MetadataUtils;
import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel;
import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerModel;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.ReferenceType;
import org.mule.weave.v2.ts.WeaveType;

/**
 * Component used to load {@link OperationComponent}s from a {@link ExecutableComponentModel}, meaning, triggers and operations.
 */
public class ExecutableComponentLoader {

  private final ComponentRegistry componentRegistry;
  private final TypeFactory typeFactory;
  private final BindingSupport bindingSupport;
  private final Patch patch;

  /**
   * Creates a new instance of {@link ExecutableComponentLoader} with the given {@link ComponentRegistry} and {@link TypeFactory}.
   *
   * @param componentRegistry {@link ComponentRegistry} used to register components.
   * @param typeFactory       {@link TypeFactory} used to create types for the components.
   * @param patch             {@link Patch} to apply when loading the output type, may be {@code null}.
   */
  public ExecutableComponentLoader(ComponentRegistry componentRegistry, TypeFactory typeFactory, Patch patch) {
    this.componentRegistry = componentRegistry;
    this.typeFactory = typeFactory;
    // Binding objects are turned into JSON text with Gson.
    this.bindingSupport = new BindingSupport(o -> new Gson().toJson(o));
    this.patch = patch;
  }

  /**
   * Loads an {@link OperationComponent} from a {@link FlowOperationModel}.
   *
   * @param operationModel The operation model to load.
   * @param version        The version of the operation.
   * @param outer          The outer component.
   */
  public void load(FlowOperationModel operationModel, String version, Component outer) {
    // Only operations carry the batch setting; the query-builder flag comes from the data type of
    // the input schema.
    BindingsModel bindings = BindingsModel.builder().paginated(operationModel.isPaginated()).batch(operationModel.getBatch())
        .queryBuilder(FlowMetadataUtils.isQueryBuilder(operationModel.getInputType().getDataType())).build();

    // Operation bindings are serialized with JSON paths derived from both the input and output
    // data types, unlike trigger bindings, which use the plain string form.
    load(OperationKind.SYNCHRONOUS, operationModel, outer, version, bindings
        .serializeWithJsonPaths(operationModel.getInputType().getDataType(), operationModel.getOutputType().getDataType()));
  }

  /**
   * Loads an {@link OperationComponent} from a {@link TriggerModel}.
   *
   * @param triggerModel The trigger model to load.
   * @param version      The version of the trigger.
   * @param outer        The outer component.
   */
  public void load(TriggerModel triggerModel, String version, Component outer) {
    BindingsModel bindings = BindingsModel.builder().paginated(triggerModel.isPaginated())
        .queryBuilder(FlowMetadataUtils.isQueryBuilder(triggerModel.getInputType().getDataType())).build();
    // Trigger bindings hold only pagination and the query-builder flag and are stored in their
    // string form.
    load(OperationKind.EVENT_SOURCE, triggerModel, outer, version, bindings.toString());
  }

  /**
   * The operation is registered before its parameters because each parameter names the operation's
   * ID as its outer component; the instance returned by the registry is the one used from then on.
   * Input parameters are built before the output parameter.
   */
  private void load(OperationKind kind, ExecutableComponentModel<?> operationModel, Component outer, String version,
                    String binding) {

    //Create operation component
    OperationComponent operationComponent = OperationComponent
        .builder().name(operationModel.getName()).kind(kind.getValue()).description(operationModel.getDisplayName())
        .outer(outer.getId()).binding(binding).version(version)
        .build();

    //Register it first so that the parameters can reference its ID
    operationComponent = componentRegistry.registerComponent(operationComponent);
    //First We start by creating the in parameters which created recursively inside loadInputType method
    loadInputType(operationModel.getInputType(), operationComponent, operationModel);
    //Then we create the out parameter which is created recursively inside loadOutputType method
    loadOutputType(operationModel.getOutputType(), operationComponent, operationModel);
  }

  /**
   * Creates all the {@link InParameterComponent} for a given {@link TypeModel} as input.
   *
   * @param inputType      The input type model for the operation.
   * @param outer          The outer {@link Component} for the input parameters.
   * @param operationModel the operation model.
   */
  private void loadInputType(TypeModel inputType, OperationComponent outer, ExecutableComponentModel<?> operationModel) {
    // Each input field becomes one in parameter. The field name is pushed onto the type factory's
    // path before its type is built and popped afterwards, so push and pop must stay paired for
    // sibling fields to see the same path. The in parameter is registered before its type because
    // the type is created with it as owner; the type ID is set only afterwards and written back
    // with updateComponent. Required is the inverse of an optional key; a missing description
    // becomes an empty string, while a missing label or binding stays null. Object fields,
    // including references to objects, are built with the operation model so a provider can be
    // attached; all other fields use the plain factory.
    DWType dataType = inputType.getDataType();
    // Create all the input parameters recursively based on the fields of the input schema
    for (KeyValuePairType fieldType : TypeUtils.properties(dataType)) {
      // Add the field which is being loaded to the path
      typeFactory.getPathTracker().addToPath(fieldType.getKeyName());
      // First we have to create the in parameter component for the field
      InParameterComponent inParameterComponent =
          componentRegistry.registerComponent(InParameterComponent.builder().name(fieldType.getKeyName())
              .outer(outer.getId())
              .required(!fieldType.isOptionalKey())
              .nullable(TypeUtils.isFieldTypeNullable(fieldType))
              .description(MetadataUtils.getDescription(fieldType.getValue()).orElse(""))
              .label(MetadataUtils.getLabel(fieldType).orElse(null))
              .binding(bindingSupport.getInParameterBinding(operationModel, fieldType, fieldType.getKeyName()).orElse(null))
              .build());

      //Check if the field is an object
      if (isObjectType(fieldType)) {
        //If the field value is an object then we build the type from a dwType, providing the operation model
        Component parameterType = typeFactory.makeWithProvider(operationModel, fieldType.getValue(), inParameterComponent);
        //We first register the parameter type component
        parameterType = componentRegistry.registerComponent(parameterType);
        // The we update the in parameter component with the type resolved id
        inParameterComponent.setParameterType(parameterType.getId());

        // and update the in parameter component in the registry
        componentRegistry.updateComponent(inParameterComponent);
      } else {
        //If the field value is not an object then we build the type from a dwType
        Component parameterType = typeFactory.make(fieldType.getValue(), inParameterComponent);
        //We first register the parameter type component
        parameterType = componentRegistry.registerComponent(parameterType);
        // The we update the in parameter component with the type resolved id
        inParameterComponent.setParameterType(parameterType.getId());
        // and update the in parameter component in the registry
        componentRegistry.updateComponent(inParameterComponent);
      }

      //After finishing the creation of the component we remove the field from the path
      typeFactory.getPathTracker().popFromPath();
    }
  }

  /**
   * A field counts as an object when its value is an object type or a reference whose resolved
   * type is an object.
   */
  private boolean isObjectType(KeyValuePairType fieldType) {
    return fieldType.getValue() instanceof ObjectType ||
        (fieldType.getValue() instanceof ReferenceType &&
            com.garletia.connectivity.linkweave.api.loader.TypeUtils
                .resolveReferenceType(fieldType.getValue()) instanceof ObjectType);
  }

  /**
   * Creates an {@link OutParameterComponent} for a given {@link TypeModel} as output.
   *
   * @param outputType     The output type model for the operation.
   * @param outer          The outer {@link Component} for the output parameter.
   * @param operationModel the operation model.
   */
  private void loadOutputType(TypeModel outputType, OperationComponent outer, ExecutableComponentModel<?> operationModel) {
    // The reference is resolved first so that both the optional patch and the out parameter name
    // work on the target type. The name is the simple class name of the final DW type, so it
    // changes if the patch replaces the type.
    DWType dataType = outputType.getDataType();
    if (dataType instanceof ReferenceType referenceType) {
      dataType = com.garletia.connectivity.linkweave.api.loader.TypeUtils
          .resolveReferenceType(referenceType);
    }
    // if the patch applies, the intersection is resolved without simplification
    if (this.patch != null && this.patch.shouldApplyOutParameterSoftIntersectionResolution(outer, typeFactory)) {
      // The casts assume the data type is also a WeaveType and that the result is again a DWType.
      dataType = (DWType) WeaveTypeSimplifier.resolveIntersectionWithoutSimplification((WeaveType) dataType);
    }
    // Create the output parameter for the output schema
    OutParameterComponent outParameterComponent = componentRegistry
        .registerComponent(
            OutParameterComponent.builder().name(dataType.getClass().getSimpleName()).outer(outer.getId())
                .binding(bindingSupport.getOutParameterBinding(operationModel).orElse(null))
                .build());

    // The type is built with the out parameter as owner, so the out parameter is registered first
    // and only then given the type's ID, which updateComponent stores in the registry.
    Component parameterType = typeFactory.make(dataType, outParameterComponent);
    parameterType = componentRegistry.registerComponent(parameterType);

    //Update the out parameter component with the type resolved id
    outParameterComponent.setParameterType(parameterType.getId());
    componentRegistry.updateComponent(outParameterComponent);
  }
}
