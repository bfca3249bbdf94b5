/*
 * Trims a connector variable's "connections" object to the connections allowed by a
 * ManageConnectionStrategy, using the first connection issue in the context to learn each
 * connection's reference type. Connections are taken in the settings' priority order, capped at
 * the configured maximum, and every connection left out gets a mitigation message in the shared
 * context. The base class decides when processConnectorDirective is called and supplies getNodes
 * and isRequiredKeyValueNode. replaceField then rebuilds the variable directive around the kept
 * connection nodes.
 */
package com.garletia.connectivity.fixengine.appliers;

import com.garletia.connectivity.codegen.internal.Helpers;
import com.garletia.connectivity.fixengine.MitigationIssue;
import com.garletia.connectivity.fixengine.PlatformGapsContext;
import com.garletia.connectivity.fixengine.api.strategies.ManageConnectionStrategy;
import com.garletia.connectivity.fixengine.helper.AstHelper;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.SimpleReferenceType;
import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.header.directives.DirectiveNode;
import org.mule.weave.v2.parser.ast.header.directives.VarDirective;
import org.mule.weave.v2.parser.ast.structure.KeyValuePairNode;
import org.mule.weave.v2.parser.ast.structure.ObjectNode;

import scala.collection.JavaConverters;
import scala.collection.Seq;

@SuppressWarnings("UnstableApiUsage")
public class ManageConnectionStrategyApplier extends AbstractVarDirectiveStrategyApplier<ManageConnectionStrategy.ManageConnectionSettings> {

  /**
   * The same key names both the property in the issue's object type and the key-value node in the
   * directive's AST.
   */
  public static final String CONNECTIONS_KEY_NAME = "connections";

  public ManageConnectionStrategyApplier() {
    super(ManageConnectionStrategy.ManageConnectionSettings.class, ManageConnectionStrategy.class);
  }

  @Override
  public List<DirectiveNode> process(DirectiveNode directive, String moduleName, PlatformGapsContext context,
                                     ManageConnectionStrategy.ManageConnectionSettings settings) {
    return super.process(directive, moduleName, context, settings);
  }

  /**
   * With no connection issue in the context, no directive is changed by this applier.
   */
  @Override
  protected boolean shouldSkipProcessing(PlatformGapsContext context) {
    return context.getConnectionIssues().isEmpty();
  }

  @Override
  protected List<DirectiveNode> processConnectorDirective(VarDirective varDirective, PlatformGapsContext context,
                                                          ManageConnectionStrategy.ManageConnectionSettings settings) {
    // Only the first connection issue is consulted; its element type supplies the map from
    // connection name to reference type.
    MitigationIssue connectionIssue = context.getConnectionIssues().get(0);
    Map<String, SimpleReferenceType> connectionToType = getConnectionTypes(connectionIssue);
    Collection<AstNode> connections = getNodes(varDirective, CONNECTIONS_KEY_NAME);
    // Each priority entry selects, in directive order, the connections whose reference type it
    // accepts; distinct drops a node already picked by an earlier entry, and limit keeps the first
    // maxConnections. Example: connections x (type B) and y (type A), priority [accepts A, accepts
    // B], max 1 gives [y].
    List<AstNode> validConnectionNodes = settings.getConnectionPriority().stream()
        .flatMap(conType -> connections.stream().filter(connection -> {
          String referenceTypeName = connectionToType.get(AstHelper.getPropertyName(connection)).getReferenceTypeName();
          return conType.accept(referenceTypeName);
        })).distinct().limit(settings.getMaxConnections()).toList();
    // Each node not kept gets one mitigation message carrying its property name and this
    // strategy's id, so a removed connection is reported.
    connections.stream().filter(Predicate.not(validConnectionNodes::contains))
        .forEach(addConnectionMitigationMessage(context, connectionIssue));
    // One rebuilt directive is returned, so the directive is replaced and never dropped here.
    return List.of(replaceField(varDirective, Helpers.asSeq(validConnectionNodes)));
  }

  private Consumer<AstNode> addConnectionMitigationMessage(final PlatformGapsContext context,
                                                           final MitigationIssue connectionIssue) {
    return connection -> context.addConnectionMitigationMessage(connectionIssue, AstHelper.getPropertyName(connection), this.getStrategyId());
  }

  @Override
  protected String getConnectorAnnotation(ManageConnectionStrategy.ManageConnectionSettings settings) {
    return settings.getConnectorAnnotationPlatform();
  }

  /**
   * The path reads the issue element as an object type, takes the value of its first "connections"
   * property, and maps each nested property's key name to its base reference type. A wrong shape
   * throws ClassCastException, which is rethrown as IllegalStateException; a missing "connections"
   * property fails in get(0), and duplicate key names fail in toMap.
   */
  private static Map<String, SimpleReferenceType> getConnectionTypes(MitigationIssue connectionIssue) {
    try {
      return Arrays.stream(((ObjectType) Arrays.stream(((ObjectType) connectionIssue.validatable().getElement()).getProperties()).filter(t -> t.getKeyName().equals(CONNECTIONS_KEY_NAME)).map(KeyValuePairType::getValue).toList().get(0)).getProperties()).collect(Collectors.toMap(KeyValuePairType::getKeyName, keyValuePairType -> (SimpleReferenceType) keyValuePairType.getValue().getBaseType()));
    } catch (ClassCastException e) {
      throw new IllegalStateException("Invalid connector structure", e);
    }
  }

  /**
   * The varDirective value is represented as an ObjectNode, which contains all the configuration properties as KeyValuePairNode nodes.
   * In specific we need to replace the "connections" KeyValuePairNode with a new object that contains only the given valid connections.
   * Note: a connection could also be removed!
   */
  private VarDirective replaceField(VarDirective varDirective, Seq<AstNode> validOperations) {
    ObjectNode originalVarValue = ((ObjectNode) varDirective.value());
    List<AstNode> filteredOperations = JavaConverters.asJavaCollection(originalVarValue.children()).stream()
        .map(child -> {
          // Only the "connections" entry is rebuilt, keeping its key, condition and code
          // annotations; all other properties pass through as the same nodes.
          if (isRequiredKeyValueNode(child, CONNECTIONS_KEY_NAME)) {
            KeyValuePairNode originalOperationList = (KeyValuePairNode) child;
            ObjectNode originalNode = (ObjectNode) originalOperationList.value();
            AstNode key = originalOperationList.key();
            ObjectNode newOperationsObject = new ObjectNode(validOperations, originalNode.codeAnnotations());
            return new KeyValuePairNode(key, newOperationsObject, originalOperationList.cond());
          }
          return child;
        }).toList();
    ObjectNode newValue = new ObjectNode(JavaConverters.asScalaBuffer(filteredOperations).toSeq(), originalVarValue.codeAnnotations());
    // The rebuilt directive keeps the scope of the original directive.
    return new VarDirective(varDirective.variable(), newValue, varDirective.wtype(), varDirective.codeAnnotations(), varDirective.scope());
  }

}
