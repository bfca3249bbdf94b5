/*
 * Registers one version of an operation or trigger as a tree of components. The tree is an
 * OperationComponent under the given outer component, an InParameterComponent for each top-level
 * property of the input type, and one OutParameterComponent for the output. Each parameter gets a
 * parameter-type component built by the TypeFactory. Parameter bindings come from BindingSupport,
 * while the operation's binding is the BindingsModel string holding the paginated and
 * query-builder flags. Each parameter is registered first, its type is registered with that
 * parameter as outer, and the parameter is then updated with the type's id. The TypeFactory's path
 * tracker gets each input field name pushed before its type is built and popped afterwards.
 */
package com.garletia.connectivity.flow.internal.servicemodel.loader;

import com.garletia.connectivity.flow.api.metadata.FlowMetadataUtils;
import com.garletia.connectivity.flow.internal.servicemodel.loader.handler.ComponentRegistry;
import com.garletia.connectivity.flow.internal.servicemodel.loader.handler.TypeFactory;
import com.garletia.connectivity.flow.internal.servicemodel.loader.r256.Patch;
import com.garletia.connectivity.flow.internal.servicemodel.model.BindingsModel;
import com.garletia.connectivity.flow.internal.servicemodel.model.Component;
import com.garletia.connectivity.flow.internal.servicemodel.model.InParameterComponent;
import com.garletia.connectivity.flow.internal.servicemodel.model.OperationComponent;
import com.garletia.connectivity.flow.internal.servicemodel.model.OperationKind;
import com.garletia.connectivity.flow.internal.servicemodel.model.OutParameterComponent;
import com.garletia.connectivity.flow.internal.util.TypeUtils;
import com.garletia.connectivity.linkweave.api.loader.WeaveTypeSimplifier;
import com.garletia.connectivity.linkweave.api.metadata.MetadataUtils;
import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel;
import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerModel;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.ReferenceType;
import org.mule.weave.v2.ts.WeaveType;

public class ExecutableComponentLoader {

  private final ComponentRegistry componentRegistry;
  private final TypeFactory typeFactory;
  private final BindingSupport bindingSupport;

  /**
   * Decides whether the output type's intersections are resolved without simplification.
   */
  private final Patch patch;
  public ExecutableComponentLoader(ComponentRegistry componentRegistry,
                                   TypeFactory typeFactory,
                                   Patch patch) {
    this.componentRegistry = componentRegistry;
    this.typeFactory = typeFactory;
    this.bindingSupport = new BindingSupport();
    this.patch = patch;
  }

  /**
   * Operations are registered as SYNCHRONOUS components.
   */
  public void load(OperationModel operationModel, String version, Component outer) {
    BindingsModel bindings = BindingsModel.builder()
        .paginated(operationModel.isPaginated())
        .queryBuilder(FlowMetadataUtils.isQueryBuilder(operationModel.getInputType().getDataType()))
        .build();

    // The string form of BindingsModel is what the component stores as its binding.
    load(OperationKind.SYNCHRONOUS, operationModel, outer, version, bindings.toString());
  }

  /**
   * Triggers are registered as EVENT_SOURCE components; otherwise they follow the same path as
   * operations.
   */
  public void load(TriggerModel triggerModel, String version, Component outer) {
    BindingsModel bindings = BindingsModel.builder()
        .paginated(triggerModel.isPaginated())
        .queryBuilder(FlowMetadataUtils.isQueryBuilder(triggerModel.getInputType().getDataType()))
        .build();

    load(OperationKind.EVENT_SOURCE, triggerModel, outer, version, bindings.toString());
  }

  private void load(OperationKind kind, ExecutableComponentModel<?> operationModel,
                    Component outer, String version, String binding) {
    OperationComponent operationComponent = OperationComponent.builder()
        .name(operationModel.getName())
        .kind(kind.getValue())
        .description(operationModel.getDisplayName())
        .outer(outer.getId())
        .binding(binding)
        .version(version)
        .build();
    // The instance returned by the registry replaces the built one, and its id becomes the outer
    // of every parameter below.
    operationComponent = componentRegistry.registerComponent(operationComponent);

    // Inputs are loaded before the output.
    loadInputType(operationModel.getInputType(), operationComponent, operationModel);
    loadOutputType(operationModel.getOutputType(), operationComponent, operationModel);
  }

  private void loadInputType(TypeModel inputType, OperationComponent outer,
                             ExecutableComponentModel<?> operationModel) {
    DWType dataType = inputType.getDataType();
    // Only top-level properties become InParameterComponents; nested structure is built by the
    // type factory.
    for (KeyValuePairType fieldType : TypeUtils.properties(dataType)) {
      // The field name is pushed before its type is built, so the type factory works with a path
      // that ends at this field; it is popped once this field is finished.
      typeFactory.getPathTracker().addToPath(fieldType.getKeyName());
      // required is the inverse of the optional-key flag. A missing description becomes "", while
      // a missing label or binding stays null.
      InParameterComponent inParameterComponent =
          (InParameterComponent) componentRegistry.registerComponent(InParameterComponent.builder()
              .name(fieldType.getKeyName())
              .outer(outer.getId())
              .required(!fieldType.isOptionalKey())
              .nullable(TypeUtils.isFieldTypeNullable(fieldType))
              .description(MetadataUtils.getDescription(fieldType.getValue()).orElse(""))
              .label(MetadataUtils.getLabel(fieldType).orElse(null))
              .binding(bindingSupport.getInParameterBinding(operationModel, fieldType,
                  fieldType.getKeyName()).orElse(null))
              .build());

      // Object-valued fields, inline or by reference, go through makeWithProvider, which also
      // receives the operation model; other fields receive only their value type.
      if (isObjectType(fieldType)) { // field value is an ObjectType
        Component parameterType =
            typeFactory.makeWithProvider(operationModel, fieldType.getValue(), inParameterComponent);
        // The type is registered after the in-parameter so that the in-parameter can be its outer.
        parameterType = componentRegistry.registerComponent(parameterType);
        inParameterComponent.setParameterType(parameterType.getId());
        // updateComponent sends the newly set parameterType id back to the registry entry created
        // above.
        componentRegistry.updateComponent(inParameterComponent);
      } else { // field value is not an ObjectType
        Component parameterType = typeFactory.make(fieldType.getValue(), inParameterComponent);
        parameterType = componentRegistry.registerComponent(parameterType);
        inParameterComponent.setParameterType(parameterType.getId());
        componentRegistry.updateComponent(inParameterComponent);
      }
      typeFactory.getPathTracker().popFromPath();
    }
  }

  private boolean isObjectType(KeyValuePairType fieldType) {
    // The reference is resolved only for this check; callers still pass the unresolved reference
    // on to the type factory.
    return fieldType.getValue() instanceof ObjectType ||
        fieldType.getValue() instanceof ReferenceType &&
            com.garletia.connectivity.linkweave.api.loader.TypeUtils
                .resolveReferenceType(fieldType.getValue()) instanceof ObjectType;
  }

  private void loadOutputType(TypeModel outputType, OperationComponent outer,
                              ExecutableComponentModel<?> operationModel) {
    DWType dataType = outputType.getDataType();
    // A reference is replaced by its target, so the component name and the built type describe the
    // actual output type.
    if (dataType instanceof ReferenceType) {
      dataType = com.garletia.connectivity.linkweave.api.loader.TypeUtils.resolveReferenceType(dataType);
    }

    // The patch decides, per operation component, whether intersections are resolved without
    // simplification; the cast requires dataType to be a WeaveType.
    if (patch.shouldApplyOutParameterSoftIntersectionResolution(outer, typeFactory)) {
      dataType = WeaveTypeSimplifier.resolveIntersectionWithoutSimplification((WeaveType) dataType);
    }

    // The name is the Java simple class name of the resolved type, not a field name.
    OutParameterComponent outParameterComponent = componentRegistry.registerComponent(OutParameterComponent.builder()
        .name(dataType.getClass().getSimpleName())
        .outer(outer.getId())
        .binding(bindingSupport.getOutParameterBinding(operationModel).orElse(null))
        .build());

    // Unlike input fields, the output type is built without pushing anything onto the path
    // tracker.
    Component parameterType = typeFactory.make(dataType, outParameterComponent);
    parameterType = componentRegistry.registerComponent(parameterType);
    outParameterComponent.setParameterType(parameterType.getId());
    componentRegistry.updateComponent(outParameterComponent);
  }
}
