/*
 * Builds a text path such as "resource::name.key.key" for each annotated variable, variable
 * reference, object or function call by walking up the syntax tree to the enclosing var directive.
 * The parser calls run once per annotated node, each built path is appended to a list, and
 * getReferences exposes that list; a node whose walk fails adds nothing.
 */
package com.garletia.connectivity.linkweave.api.loader;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;
import org.mule.weave.v2.parser.ast.functions.FunctionCallNode;
import org.mule.weave.v2.parser.ast.header.directives.VarDirective;
import org.mule.weave.v2.parser.ast.structure.KeyNode;
import org.mule.weave.v2.parser.ast.structure.KeyValuePairNode;
import org.mule.weave.v2.parser.ast.structure.ObjectNode;
import org.mule.weave.v2.parser.ast.structure.StringNode;
import org.mule.weave.v2.parser.ast.variables.VariableReferenceNode;
import org.mule.weave.v2.parser.phase.AbstractParsingAnnotationProcessor;
import org.mule.weave.v2.parser.phase.ParsingPhaseAnnotationContext;
import org.mule.weave.v2.sdk.NameIdentifierHelper;

public class ReferencesAnnotationProcessor extends AbstractParsingAnnotationProcessor {

  private final List<String> references = new ArrayList<>();

  @Override
  public void run(AstNode annotatedNode, AnnotationNode annotation, ParsingPhaseAnnotationContext context) {
    // Any RuntimeException from generateRef leaves the list unchanged, whether it comes from a
    // non-string key, a missing parent or a node kind with no rule.
    try {
      if (annotatedNode instanceof VarDirective || annotatedNode instanceof VariableReferenceNode
          || annotatedNode instanceof ObjectNode || annotatedNode instanceof FunctionCallNode) {
        references.add(generateRef(annotatedNode, context));
      }
    } catch (RuntimeException e) {
      // do nothing
    }
  }

  /**
   * Recurses parent by parent until it reaches a VarDirective, which gives the prefix, and each
   * key-value pair passed on the way adds one segment. Example: an object at key b inside the
   * object at key a of var config in resource R yields "R::config.a.b", given both keys pass the
   * identifier check.
   */
  private String generateRef(AstNode node, ParsingPhaseAnnotationContext context) {
    if (node instanceof VarDirective varNode) {
      return varNode.location_2().resourceName().toString() + "::" + varNode.nameIdentifier().name();
    } else if (node instanceof KeyValuePairNode keyValuePairNode) {
      KeyNode keyNode = (KeyNode) keyValuePairNode.key();
      if (keyNode.keyName() instanceof StringNode stringNode) {
        String nodeStringValue;
        if (NameIdentifierHelper.isValidIdentifier(stringNode.value())) {
          nodeStringValue = stringNode.value();
        } else {
          // A key that fails the identifier check is wrapped in quotes so it still reads as one
          // segment.
          nodeStringValue = "\"" + stringNode.value() + "\"";
        }
        return generateRef((AstNode) context.astNavigator().parentOf(node).get(), context) + "." + nodeStringValue;
      } else {
        throw new RuntimeException("key name : " + keyNode.keyName().toString() + " must be string node");
      }
    } else if (node instanceof ObjectNode || node instanceof VariableReferenceNode || node instanceof FunctionCallNode) {
      // These nodes add no segment of their own; the path comes from where they sit.
      return generateRef((AstNode) context.astNavigator().parentOf(node).get(), context);
    } else {
      throw new RuntimeException("Node : " + node.getClass() + "not handled");
    }
  }

  /**
   * Returns the backing list itself, not a copy.
   */
  public List<String> getReferences() {
    return references;
  }
}
