/*
 * Removes the operations that have mitigation issues from the connector variable annotated
 * FlowConnectorElement. Processing is skipped when no operation has issues. Otherwise the
 * directive's object value must contain an "operations" entry. Each issue is recorded in the
 * context as an omitted operation, and its root name is collected. Operation entries with those
 * property names are filtered out, and the directive is rebuilt with everything else kept.
 */
package com.garletia.connectivity.fixengine.flow.applier;

import com.garletia.connectivity.fixengine.MitigationIssue;
import com.garletia.connectivity.fixengine.PlatformGapsContext;
import com.garletia.connectivity.fixengine.api.StrategySettings.UnusedStrategySettings;
import com.garletia.connectivity.fixengine.api.strategies.RemoveUnsupportedOperationStrategy;
import com.garletia.connectivity.fixengine.appliers.AbstractVarDirectiveStrategyApplier;
import com.garletia.connectivity.fixengine.helper.AstHelper;
import com.garletia.connectivity.validation.Validatable;

import java.util.List;
import java.util.Optional;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.header.directives.DirectiveNode;
import org.mule.weave.v2.parser.ast.header.directives.VarDirective;
import org.mule.weave.v2.parser.ast.structure.KeyValuePairNode;
import org.mule.weave.v2.parser.ast.structure.ObjectNode;

import scala.collection.JavaConverters;
import scala.collection.Seq;
import scala.collection.Traversable;

public class FlowRemoveUnsupportedOperationStrategyApplier
    extends AbstractVarDirectiveStrategyApplier<UnusedStrategySettings> {

  public FlowRemoveUnsupportedOperationStrategyApplier() {
    super(UnusedStrategySettings.class, RemoveUnsupportedOperationStrategy.class);
  }

  @Override
  protected boolean shouldSkipProcessing(PlatformGapsContext context) {
    // With no operation issues, the connector directive is left untouched.
    return context.getOperationWithIssues().isEmpty();
  }

  @Override
  protected List<DirectiveNode> processConnectorDirective(
      VarDirective varDirective, PlatformGapsContext context, UnusedStrategySettings settings) {
    // The settings carry nothing this applier uses.
    return processConnectorDirective(varDirective, context);
  }

  @Override
  protected String getConnectorAnnotation(UnusedStrategySettings settings) {
    // The simple annotation name; FlowConstants holds the fully qualified form.
    return "FlowConnectorElement";
  }

  private List<DirectiveNode> processConnectorDirective(
      VarDirective varDirective, PlatformGapsContext context) {

    // A non-object value, or an object with no "operations" entry, raises
    // IllegalArgumentException.
    if (varDirective.value() instanceof ObjectNode nodeElements) {
      KeyValuePairNode operationListNode =
          (KeyValuePairNode)
              nodeElements
                  .children()
                  .find(child -> isRequiredKeyValueNode(child, "operations"))
                  .getOrElse(
                      () -> {
                        throw new IllegalArgumentException(
                            "Could not find operation list in varDirective");
                      });

      // peek runs during toList, so an omit message is recorded for every issue. Issues whose root
      // has no name are still recorded but exclude nothing.
      List<String> operationsToExclude =
          context.getOperationWithIssues().stream()
              .peek(issue -> context.addMitigationOmitOperationMessage(issue, getStrategyId()))
              .map(MitigationIssue::rootValidatable)
              .map(Validatable::getName)
              .flatMap(Optional::stream)
              .toList();

      // Keeps operation entries whose property name is not excluded. The casts bridge the Scala
      // collection types returned by filterNot and toList.
      Seq<AstNode> validOperations =
          (Seq)
              ((Traversable)
                      operationListNode
                          .value()
                          .children()
                          .filterNot(
                              operation ->
                                  operationsToExclude.contains(AstHelper.getPropertyName(operation))))
                  .toList();

      return List.of(replaceOperationList(varDirective, validOperations));
    } else {
      throw new IllegalArgumentException("Could not find object node in varDirective");
    }
  }

  /**
   * Only the "operations" entry is replaced. The other entries, the annotations and the type are
   * kept, and so is the scope.
   */
  private VarDirective replaceOperationList(
      VarDirective varDirective, Seq<AstNode> validOperations) {
    ObjectNode originalVarValue = (ObjectNode) varDirective.value();

    // Rebuilds only the "operations" pair, reusing its key, its condition and the annotations of
    // its object. All other entries are passed through unchanged.
    List<AstNode> filteredOperations =
        JavaConverters.asJavaCollection(originalVarValue.children()).stream()
            .map(
                child -> {
                  if (isRequiredKeyValueNode(child, "operations")) {
                    KeyValuePairNode originalOperationList = (KeyValuePairNode) child;
                    ObjectNode originalNode = (ObjectNode) originalOperationList.value();
                    AstNode key = originalOperationList.key();
                    ObjectNode newOperationsObject =
                        new ObjectNode(validOperations, originalNode.codeAnnotations());
                    return new KeyValuePairNode(key, newOperationsObject, originalOperationList.cond());
                  }
                  return child;
                })
            .toList();

    // The outer object keeps its original annotations around the new entry list.
    ObjectNode newValue =
        new ObjectNode(
            JavaConverters.asScalaBuffer(filteredOperations).toSeq(),
            originalVarValue.codeAnnotations());

    return new VarDirective(
        varDirective.variable(),
        newValue,
        varDirective.wtype(),
        varDirective.codeAnnotations(),
        varDirective.scope());
  }
}
