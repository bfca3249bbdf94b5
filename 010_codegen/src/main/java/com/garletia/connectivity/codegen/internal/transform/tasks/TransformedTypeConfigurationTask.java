/*
 * Emits a DataWeave array literal that describes how fields of the transformed request map onto
 * the original request. The field mappings come from running TransformedTypeMappingTask through
 * the task context. Each mapping is turned into one infix call, with the operator chosen by the
 * mapping's kind and with field paths rendered as selector literals. The array is placed at the
 * location the configuration gives for the operation's request mapping, and
 * TransformedOperationTask references that same location.
 */
package com.garletia.connectivity.codegen.internal.transform.tasks;

import static com.garletia.connectivity.codegen.internal.Helpers.asDataWeaveValue;
import static com.garletia.connectivity.codegen.internal.Helpers.asSeq;
import static com.garletia.connectivity.codegen.internal.Helpers.callInfix;
import static com.garletia.connectivity.codegen.internal.Helpers.seq;
import static com.garletia.connectivity.codegen.internal.Helpers.sequencedMapOf;
import static com.garletia.connectivity.codegen.internal.Helpers.string;
import static java.util.Map.entry;

import com.garletia.connectivity.codegen.api.config.ConnectorTranslatorConfig;
import com.garletia.connectivity.codegen.api.config.TranslatorConfig;
import com.garletia.connectivity.codegen.api.transform.Field;
import com.garletia.connectivity.codegen.api.transform.HTTPTransformsConfig;
import com.garletia.connectivity.codegen.internal.Helpers;
import com.garletia.connectivity.codegen.internal.LibraryLocations;
import com.garletia.connectivity.codegen.internal.contexts.CodegenContext;
import com.garletia.connectivity.codegen.internal.contexts.TaskContext;
import com.garletia.connectivity.codegen.internal.errors.CodegenErrorHandler;
import com.garletia.connectivity.codegen.internal.errors.CodegenFailureException;
import com.garletia.connectivity.codegen.internal.tasks.CodegenTask;
import com.garletia.connectivity.codegen.internal.transform.FieldMapping;
import com.garletia.connectivity.linkweave.api.model.CodeSourceLocation;
import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.ExpressionAstNode;
import org.mule.weave.v2.parser.ast.functions.FunctionCallNode;
import org.mule.weave.v2.parser.ast.structure.ArrayNode;

public class TransformedTypeConfigurationTask<C extends ConnectorTranslatorConfig & HTTPTransformsConfig>
    implements CodegenTask<AstNode> {

  private final Class<C> configClass;
  private final OperationModel operationModel;

  public TransformedTypeConfigurationTask(Class<C> configClass, OperationModel operationModel) {
    this.configClass = configClass;
    this.operationModel = operationModel;
  }

  @Override
  public Set<Class<? extends TranslatorConfig<?, ?, ?>>> getRequiredConfigurations() {
    return Set.of(configClass);
  }

  /**
   * Runs TransformedTypeMappingTask through the task context, with this task as the requester and
   * the configuration's error handler for failures.
   */
  private Collection<FieldMapping> getMappings(CodegenContext context) {
    TaskContext taskContext = context.getContext(TaskContext.class);
    CodegenErrorHandler<OperationModel, ConnectionProviderModel, TypeModel> errorHandler = context
        .getConfiguration(configClass)
        .getErrorHandler();

    TransformedTypeMappingTask<C> mappingTask = new TransformedTypeMappingTask<>(configClass, operationModel);
    return taskContext.getTaskResult(mappingTask, this, "mapping that transforms the type", errorHandler);
  }

  @Override
  public AstNode doTranslate(CodegenContext context) {
    // Each mapping becomes one array element, in the order of the returned collection; an empty
    // collection yields an empty array.
    List<AstNode> mappings = getMappings(context).stream()
        .map(m -> asDataWeaveMapping(context, m))
        .toList();
    return ArrayNode.apply(asSeq(mappings), seq());
  }

  private AstNode asDataWeaveMapping(CodegenContext context, FieldMapping mapping) {
    final AstNode destination = asFieldSelector(mapping.getFieldDestination());
    final CodeSourceLocation location = getLocation(context);
    TaskContext taskContext = context.getContext(TaskContext.class);

    final FunctionCallNode node;
    // Every kind becomes an infix call with the destination selector on the right, except
    // FIELD_TO_FIELD_WITH_FALLBACK, whose right operand is a descriptor object.
    switch (mapping.getKind()) {
      case FIELD_TO_FIELD:
        node = callInfix(taskContext.reference(location, LibraryLocations.MAPS_TO),
                         asFieldSelector(mapping.getFieldSource()),
                         destination);
        break;
      case VALUE_TO_FIELD:
        // The constant source value is converted to a DataWeave value node rather than to a field
        // selector.
        node = callInfix(taskContext.reference(location, LibraryLocations.ALWAYS_MAPS_TO),
                         asDataWeaveValue(context, location, mapping.getValueSource()),
                         destination);
        break;
      case FIELD_TO_FIELD_WITH_FALLBACK:
        // The descriptor holds the destination selector and the raw default value, and
        // asDataWeaveValue turns the whole map into a single DataWeave expression.
        final Map<String, Object> mappingDescriptor = sequencedMapOf(
                                                                     entry("destination", destination),
                                                                     entry("defaultValue", mapping.getDefaultValue()));
        final ExpressionAstNode mappingDescriptorAST = asDataWeaveValue(context, location, mappingDescriptor);
        node = callInfix(taskContext.reference(location, LibraryLocations.MAPS_TO),
                         asFieldSelector(mapping.getFieldSource()),
                         mappingDescriptorAST);
        break;
      case VALUE_TO_FIELD_FALLBACK:
        final ExpressionAstNode defaultValueAST = asDataWeaveValue(context, location, mapping.getDefaultValue());
        // Only the default value and the destination take part; no source field is read.
        node = callInfix(taskContext.reference(location, LibraryLocations.DEFAULT_OF),
                         defaultValueAST,
                         destination);
        break;

      case FIELD_TO_WILDCARD_FIELD:
        // Takes the same operands as FIELD_TO_FIELD but uses MAPS_ALL_TO.
        node = callInfix(taskContext.reference(location, LibraryLocations.MAPS_ALL_TO),
                         asFieldSelector(mapping.getFieldSource()),
                         destination);
        break;
      // Any kind without a case here throws an error instead of returning a node.
      default:
        throw new IncompatibleClassChangeError();
    }
    return node;
  }

  private static AstNode asFieldSelector(Field field) {
    boolean hasExtraneousDots = field.getFieldParts().stream().anyMatch(v -> v.contains("."));

    // Example: parts a and b give a single string built from the field's toString, while parts a
    // and b.c give the array ["a", "b.c"], in which b.c stays one element.
    if (hasExtraneousDots == false) {
      return string(field.toString());
    }

    // Parts containing dots are kept apart as an array of selectors
    List<AstNode> fieldParts = field.getFieldParts().stream().<AstNode>map(Helpers::string).toList();
    return ArrayNode.apply(asSeq(fieldParts), seq());
  }

  @Override
  public String getID() {
    // Uses the same key as TransformedOperationTask: the model reference, or else the operation
    // name.
    return operationModel.getModelReference().orElse(operationModel.getName());
  }

  @Override
  public String getElementType() {
    return "http-transforms.operation-type-configuration:" + configClass;
  }

  @Override
  public Optional<AstNode> handleFailure(CodegenContext context, CodegenFailureException failure) {
    // No fallback array is produced on failure.
    return Optional.empty();
  }

  @Override
  public CodeSourceLocation getLocation(CodegenContext context) {
    // The mapping array is emitted at this configuration-provided location, which
    // TransformedOperationTask references as the mapping argument of FROM_MAPPING.
    return context.<C>getConfiguration(configClass).getTransformedOperationRequestMappingLocation(operationModel);
  }

}
