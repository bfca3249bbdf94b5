/*
 * Routes var directives carrying the settings' connector annotation to the subclass's
 * processConnectorDirective, unless shouldSkipProcessing says to leave them alone for this
 * context. All other directives come back unchanged as a one-element list. getNodes and
 * isRequiredKeyValueNode let subclasses read the children of a named entry in a var whose value is
 * an object literal.
 */
package com.garletia.connectivity.fixengine.appliers;

import com.garletia.connectivity.fixengine.PlatformGapsContext;
import com.garletia.connectivity.fixengine.api.FixStrategy;
import com.garletia.connectivity.fixengine.api.StrategySettings;
import com.garletia.connectivity.fixengine.helper.AstHelper;

import java.util.Collection;
import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.header.directives.DirectiveNode;
import org.mule.weave.v2.parser.ast.header.directives.VarDirective;
import org.mule.weave.v2.parser.ast.structure.KeyNode;
import org.mule.weave.v2.parser.ast.structure.KeyValuePairNode;
import org.mule.weave.v2.parser.ast.structure.ObjectNode;
import org.mule.weave.v2.parser.ast.structure.StringNode;

import scala.collection.JavaConverters;

/**
 * A strategy applier that defines a {@code process} method that filters {@code VarDirectives} by
 * annotation and delegates the processing of them to specific implementations of this class.
 *
 * @param <T> the type of the {@code StrategySettings}
 */
public abstract class AbstractVarDirectiveStrategyApplier<T extends StrategySettings> extends AbstractStrategyApplier<T> {

  protected <S extends FixStrategy<T>> AbstractVarDirectiveStrategyApplier(Class<T> settingsClass,
                                                                           Class<S> strategiId) {
    super(settingsClass, strategiId);
  }

  @Override
  public List<DirectiveNode> process(DirectiveNode directive, String moduleName, PlatformGapsContext context, T settings) {
    if (directive instanceof VarDirective varDirective) {
      if (AstHelper.hasAnnotation(varDirective, getConnectorAnnotation(settings))) {
        // Skipping is checked only after the annotation matches, and a skipped directive is kept
        // rather than dropped.
        if (shouldSkipProcessing(context)) {
          return List.of(directive);
        }
        return processConnectorDirective(varDirective, context, settings);
      }
    }
    return List.of(directive);
  }

  protected abstract boolean shouldSkipProcessing(PlatformGapsContext context);

  protected abstract List<DirectiveNode> processConnectorDirective(VarDirective varDirective, PlatformGapsContext context,
                                                                   T settings);

  /**
   * Read from the settings on every call to process, so different settings can select a different
   * annotation.
   */
  protected abstract String getConnectorAnnotation(T settings);

  /**
   * Returns the children of the value stored under keyName, taking the first matching entry.
   * Throws IllegalArgumentException when the var's value is not an object literal or no entry has
   * that key.
   */
  protected Collection<AstNode> getNodes(VarDirective varDirective, String keyName) {
    if (varDirective.value() instanceof ObjectNode nodeElements) {
      KeyValuePairNode keyValue = ((KeyValuePairNode) nodeElements.children()
          .find(node -> isRequiredKeyValueNode(node, keyName))
          .getOrElse(() -> {
            throw new IllegalArgumentException("Could not find operation list in varDirective");
          }));
      return JavaConverters.asJavaCollection(keyValue.value().children());
    } else {
      throw new IllegalArgumentException("Could not find object node in varDirective");
    }
  }

  /**
   * True only for a key-value pair whose key is a KeyNode with a StringNode name equal to keyName;
   * any other node or key shape gives false.
   */
  protected boolean isRequiredKeyValueNode(AstNode node, String keyName) {
    return node instanceof KeyValuePairNode keyValuePair
        && keyValuePair.key() instanceof KeyNode key
        && key.keyName() instanceof StringNode stringNode
        && keyName.equals(stringNode.value());
  }
}
