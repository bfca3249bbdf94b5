/*
 * Produces the AST expression that stands for an operation in the generated code. When the
 * operation's request type is an object with headers, cookie and query properties, it first runs
 * the tasks that emit a transformed request type and its field-mapping configuration. It then
 * wraps a reference to the original operation in a with-transformer infix call: the "in" side maps
 * between the two request types, and the "out" side is picked from the response shape and from
 * pagination. Any other operation becomes a plain identifier reference to the original operation.
 * The same request check also decides whether getLocation adds the operation annotation, so the
 * emitted expression and its location stay in step.
 */
package com.garletia.connectivity.codegen.internal.transform.tasks;

import static com.garletia.connectivity.codegen.internal.Helpers.call;
import static com.garletia.connectivity.codegen.internal.Helpers.callInfix;
import static com.garletia.connectivity.codegen.internal.Helpers.fieldNode;
import static com.garletia.connectivity.codegen.internal.Helpers.nil;
import static com.garletia.connectivity.codegen.internal.Helpers.objectNode;
import static com.garletia.connectivity.linkweave.api.loader.TypeUtils.getObjectProperty;
import static com.garletia.connectivity.linkweave.api.loader.TypeUtils.resolveReferenceType;

import com.garletia.connectivity.codegen.api.config.ConnectorTranslatorConfig;
import com.garletia.connectivity.codegen.api.config.TranslatorConfig;
import com.garletia.connectivity.codegen.api.transform.HTTPTransformsConfig;
import com.garletia.connectivity.codegen.internal.LibraryLocations;
import com.garletia.connectivity.codegen.internal.contexts.CodegenContext;
import com.garletia.connectivity.codegen.internal.contexts.TaskContext;
import com.garletia.connectivity.codegen.internal.errors.CodegenErrorHandler;
import com.garletia.connectivity.codegen.internal.errors.CodegenFailureException;
import com.garletia.connectivity.codegen.internal.tasks.CodegenTask;
import com.garletia.connectivity.linkweave.api.model.CodeSourceLocation;
import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.ExpressionAstNode;
import org.mule.weave.v2.parser.ast.functions.FunctionCallNode;
import org.mule.weave.v2.parser.ast.structure.ObjectNode;
import org.mule.weave.v2.parser.ast.types.WeaveTypeNode;

/**
 * Task that builds the output operation AST.
 */
public class TransformedOperationTask<C extends ConnectorTranslatorConfig & HTTPTransformsConfig> implements CodegenTask<AstNode> {

  /**
   * Configuration type looked up in the context for the error handler, customization handler and
   * locations; it is also the only required configuration.
   */
  private final Class<C> configClass;
  private final OperationModel operationModel;

  /**
   * An input type counts as transformable only if it has every one of these properties; a request
   * without cookie, for example, is passed through unwrapped.
   */
  private final static Set<String> HTTP_REQUEST_PROPERTIES = Set.of("headers", "cookie", "query");
  /**
   * An output type with a body property gets the extract-body out transformer.
   */
  private final static Set<String> HTTP_RESPONSE_PROPERTIES = Set.of("body");

  public TransformedOperationTask(Class<C> configClass, OperationModel operationModel) {
    this.configClass = configClass;
    this.operationModel = operationModel;
  }

  @Override
  public Set<Class<? extends TranslatorConfig<?, ?, ?>>> getRequiredConfigurations() {
    return Set.of(configClass);
  }

  @Override
  public AstNode doTranslate(CodegenContext context) {
    TaskContext taskContext = context.getContext(TaskContext.class);
    CodeSourceLocation location = getLocation(context);
    // Needed on both paths, since the wrapped call and the plain reference both point at the
    // original operation; a missing location fails the task even when no transformation applies.
    CodeSourceLocation originalOperationLocation = operationModel.getSourceLocation()
        .orElseThrow(() -> new CodegenFailureException(getElementType(), "Unable to find operation location"));

    if (transformable(operationModel.getInputType()
        .getDataType(), HTTP_REQUEST_PROPERTIES)) {
      CodeSourceLocation originalRequestTypeLocation =
          operationModel.getInputType().getSourceLocation()
              .orElseThrow(() -> new CodegenFailureException(getElementType(), "Unable to find operation request type location"));
      TransformedTypeTask<C> mappedRequestTypeTask = new TransformedTypeTask<>(configClass, operationModel,
                                                                               originalRequestTypeLocation);
      TransformedTypeConfigurationTask<C> mappingConfigurationTask =
          new TransformedTypeConfigurationTask<>(configClass, operationModel);
      CodegenErrorHandler<OperationModel, ConnectionProviderModel, TypeModel> errorHandler = context
          .getConfiguration(configClass)
          .getErrorHandler();
      // Run the dependent tasks so the transformed type and its mapping get emitted
      taskContext.getTaskResult(mappedRequestTypeTask, this,
                                "transformed type",
                                errorHandler);
      // The results are not kept: further down only the locations of the two tasks are referenced.
      taskContext.getTaskResult(mappingConfigurationTask, this,
                                "configuration for the HTTP transformation",
                                errorHandler);

      // A response with body gets EXTRACT_REQUEST_BODY whether or not the operation is paginated.
      // A paginated operation whose response lacks body gets DO_NOTHING. A non-paginated one
      // without body gets REPLACE_RESULT_WITH called with nil().
      ExpressionAstNode outTransformer =
          transformable(operationModel.getOutputType()
              .getDataType(), HTTP_RESPONSE_PROPERTIES)
                  ? taskContext.reference(location, LibraryLocations.EXTRACT_REQUEST_BODY)
                  : operationModel.isPaginated()
                      ? taskContext.reference(location, LibraryLocations.DO_NOTHING)
                      : call(taskContext.reference(location, LibraryLocations.REPLACE_RESULT_WITH), nil());
      WeaveTypeNode mappedRequestTypeValue =
          taskContext.referenceType(location,
                                    mappedRequestTypeTask.getLocation(context));
      WeaveTypeNode originalRequestTypeValue =
          taskContext.referenceType(location,
                                    originalRequestTypeLocation);
      ExpressionAstNode mapping = taskContext.reference(location, mappingConfigurationTask.getLocation(context));
      // FROM_MAPPING receives the transformed and the original request type references, in that
      // order, plus a reference to the mapping array emitted by TransformedTypeConfigurationTask.
      FunctionCallNode inTransformer = call(taskContext.reference(location, LibraryLocations.FROM_MAPPING),
                                            List.of(mappedRequestTypeValue, originalRequestTypeValue), mapping);
      ObjectNode transformerConfiguration =
          objectNode(fieldNode("in", inTransformer),
                     fieldNode("out", outTransformer));
      // Paginated operations use the paginated variant. Either way the original operation is the
      // left operand and the {in, out} object is the right.
      return callInfix(operationModel.isPaginated()
          ? taskContext.reference(location, LibraryLocations.WITH_TRANSFORMER_PAGINATED)
          : taskContext.reference(location, LibraryLocations.WITH_TRANSFORMER),
                       taskContext.reference(location, originalOperationLocation),
                       transformerConfiguration);
    }

    // Operations whose request is not transformable are exposed unchanged, as an identifier
    // reference to the original.
    return taskContext.identifierReference(location, originalOperationLocation);
  }

  private boolean transformable(DWType type, Set<String> properties) {
    // Reference types are resolved first, so a named reference to an object type is inspected like
    // the object itself; any non-object type is not transformable.
    if (resolveReferenceType(type) instanceof ObjectType objectType) {
      // An object type with null properties is treated as having none of the required ones.
      if (objectType.getProperties() == null) {
        return false;
      }
      return properties.stream().allMatch(property -> getObjectProperty(objectType, property).isPresent());
    }

    return false;
  }

  @Override
  public String getID() {
    // Keyed by the model reference when present, otherwise by the operation name, the same key
    // that TransformedTypeConfigurationTask uses.
    return operationModel.getModelReference().orElse(operationModel.getName());
  }

  @Override
  public String getElementType() {
    // Appends the config class's toString, so tasks for different configuration types get distinct
    // element types.
    return "http-transforms.operation:" + configClass;
  }

  @Override
  public Optional<AstNode> handleFailure(CodegenContext context, CodegenFailureException failure) {
    // No fallback node is produced on failure.
    return Optional.empty();
  }

  @Override
  public CodeSourceLocation getLocation(CodegenContext context) {
    CodeSourceLocation location = context.getConfiguration(configClass).getCustomizationHandler()
        .getLocationForOperation(operationModel);
    // Uses the same request check as doTranslate, so only operations emitted as wrapped calls
    // carry the OPERATION_ELEMENT annotation.
    if (transformable(operationModel.getInputType().getDataType(), HTTP_REQUEST_PROPERTIES)) {
      return location.addAnnotation(LibraryLocations.OPERATION_ELEMENT, Map.of(), false);
    }

    return location;
  }

  public OperationModel getOperationModel() {
    return operationModel;
  }
}
