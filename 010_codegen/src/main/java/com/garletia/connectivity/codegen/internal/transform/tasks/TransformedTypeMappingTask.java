/*
 * Computes the field mappings for one operation by passing its model and the configured
 * TypeTransformationStrategy to TypeMapper.buildMappingFor. TransformedTypeConfigurationTask
 * consumes the resulting collection and turns it into DataWeave code. This task emits no AST
 * itself and has no location.
 */
package com.garletia.connectivity.codegen.internal.transform.tasks;

import com.garletia.connectivity.codegen.api.config.ConnectorTranslatorConfig;
import com.garletia.connectivity.codegen.api.transform.HTTPTransformsConfig;
import com.garletia.connectivity.codegen.api.transform.TypeTransformationStrategy;
import com.garletia.connectivity.codegen.internal.contexts.CodegenContext;
import com.garletia.connectivity.codegen.internal.errors.CodegenFailureException;
import com.garletia.connectivity.codegen.internal.tasks.CodegenTask;
import com.garletia.connectivity.codegen.internal.transform.FieldMapping;
import com.garletia.connectivity.codegen.internal.transform.TypeMapper;
import com.garletia.connectivity.linkweave.api.model.CodeSourceLocation;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;

import java.util.Collection;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

public class TransformedTypeMappingTask<C extends ConnectorTranslatorConfig & HTTPTransformsConfig>
    implements CodegenTask<Collection<FieldMapping>> {

  private final Class<C> configClass;

  private final OperationModel operation;

  public TransformedTypeMappingTask(Class<C> configClass, OperationModel operation) {
    this.configClass = configClass;
    this.operation = operation;
  }

  @Override
  public Collection<FieldMapping> doTranslate(CodegenContext context) {
    TypeTransformationStrategy<?> strategy = context.<C>getConfiguration(configClass).getTransformationStrategy();
    // TypeMapper does the mapping work; this task only looks up the strategy from the
    // configuration.
    return TypeMapper.buildMappingFor(operation, strategy);
  }

  @Override
  public String getID() {
    // Falls back to the operation's toString, whereas the other two tasks fall back to its name.
    return operation.getModelReference().orElse(operation.toString());
  }

  @Override
  public String getElementType() {
    return "http-transforms.type-mapping:" + configClass;
  }

  @Override
  public Optional<Collection<FieldMapping>> handleFailure(CodegenContext context, CodegenFailureException failure) {
    // On failure no mappings are returned, which is not the same as an empty collection.
    return Optional.empty();
  }

  // Mappings are not emitted as code, so they have no location
  @Override
  public @Nullable CodeSourceLocation getLocation(CodegenContext context) {
    return null;
  }
}
