/*
 * Reads a trigger's DataWeave object into a model builder. The name, display name, instructions
 * and metadata come from the object's own properties. The input, output and error types come from
 * the static type of the executor function inside the object's operation property. The input type
 * is built once and passed to both configureInputType and configureOutputType, so a subclass
 * overriding either hook sees the same input TypeModel.
 */
package com.garletia.connectivity.linkweave.api.loader;

import com.garletia.connectivity.linkweave.api.DataWeaveObjectReference;
import com.garletia.connectivity.linkweave.api.DataWeaveReference;
import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerModel;

import java.util.Map;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.FunctionType;
import org.mule.weave.v2.api.tooling.ts.TypeParameter;

/**
 * Loads a trigger from its DataWeave object: {@code name}, {@code displayName}, the
 * {@code metadata} ({@code order}, {@code paginated}) and, from the polled {@code operation}'s
 * executor, the output, error output and errors. The input type is the first parameter of
 * {@code inputMapper}, or of the executor when the mapper takes a type parameter.
 */
public abstract class TriggerLoader<M extends TriggerModel, B extends TriggerModel.AbstractTriggerBuilder<M, B, ?>>
    extends ModelLoader<M, B, DataWeaveObjectReference> {

  @Override
  protected B configureBuilder(B builder, DataWeaveObjectReference triggerObject, @Nullable String name) {
    // The object's own name property wins over the name passed in, which may be null. For example,
    // with no name property and a name of "newOrders", the trigger is named "newOrders".
    String triggerName = triggerObject.getProperty("name").map(DataWeaveReference::asString).orElse(name);
    builder.withName(triggerName);
    // The display name falls back to the resolved name, so a trigger without displayName shows its
    // name.
    builder.withDisplayName(triggerObject.getProperty("displayName").map(DataWeaveReference::asString).orElse(triggerName));
    triggerObject.getProperty("instructions").map(DataWeaveReference::asString).ifPresent(builder::withInstructions);
    builder.withModelReference(triggerObject.getPath());
    // Metadata is applied only when the property is present; otherwise order stays unset and
    // paginated keeps the builder's default.
    triggerObject.getObjectProperty("metadata").map(DataWeaveReference::getValue).ifPresent(metadata -> configureMetadata(builder, metadata));

    // Types are read from the object's declared type, not its value: first operation, then its
    // executor, resolved to a function type.
    DWType operationType = TypeUtils.requireObjectPropertyType(triggerObject.getType(), "operation");
    FunctionType executor = TypeUtils.resolveFunctionType(TypeUtils.requireObjectPropertyType(operationType, "executor"));
    // One result supplies the success return type, the error output type and the error models, all
    // taken from the executor's declared result.
    ResultWeaveType result = TypeUtils.getOperationResult(executor);
    TypeModel inputType = new TypeModel.Builder().withDataType(inputType(triggerObject.getType(), executor)).build();
    configureInputType(builder, inputType);
    configureOutputType(builder, result.getSuccessOperationExecutorReturnType(), inputType);
    builder.withErrorOutputType(result.errorOutputType());
    builder.withErrorModels(result.getErrorModelList());
    return builder;
  }

  private void configureMetadata(B builder, Map<?, ?> metadata) {
    // Order is set only when the value is a String; any other type leaves it unset.
    if (metadata.get("order") instanceof String order) {
      builder.withOrder(order);
    }
    // Paginated is true only for Boolean.TRUE. A missing key, false or the string "true" all give
    // false, and this overwrites any earlier isPaginated call.
    builder.isPaginated(Boolean.TRUE.equals(metadata.get("paginated")));
  }

  /**
   * The mapper's first parameter is resolved through references. If it is still a TypeParameter,
   * it names no concrete type, so the executor's input is used instead. With no inputMapper, the
   * executor's input is used directly.
   */
  private static DWType inputType(DWType triggerType, FunctionType executor) {
    return TypeUtils.getObjectPropertyType(triggerType, "inputMapper")
        .map(TypeUtils::resolveFunctionType)
        .map(mapper -> TypeUtils.resolveReferenceType(mapper.getParameters()[0].getType()))
        .filter(type -> !(type instanceof TypeParameter))
        .orElseGet(() -> TypeUtils.inputType(executor).getDataType());
  }

  /**
   * Default hook: stores the input type unchanged.
   */
  protected void configureInputType(B builder, TypeModel inputType) {
    builder.withInputType(inputType);
  }

  /**
   * Default hook: ignores inputType and stores the output type unchanged.
   */
  protected void configureOutputType(B builder, TypeModel outputType, TypeModel inputType) {
    builder.withOutputType(outputType);
  }
}
