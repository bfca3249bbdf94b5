/*
 * Stand-in for the DataWeave tooling API: the DWAstNode view of a parser AST node. Types and
 * references come from the type checker, which this stand-in does not have: they are empty.
 */
package org.mule.weave.v2.api.tooling.internal;

import java.util.Optional;

import org.mule.weave.v2.api.tooling.ast.DWAstNode;
import org.mule.weave.v2.api.tooling.location.Location;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.structure.BooleanNode;
import org.mule.weave.v2.parser.ast.structure.NumberNode;
import org.mule.weave.v2.parser.ast.structure.StringNode;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.parser.location.UnknownLocation$;

import scala.collection.JavaConverters;

public class DefaultDWAstNode implements DWAstNode {

  private final AstNode node;

  public DefaultDWAstNode(AstNode node) {
    this.node = node;
  }

  public AstNode node() {
    return node;
  }

  @Override
  public String getKind() {
    return node.getClass().getSimpleName();
  }

  @Override
  public DWAstNode[] getChildren() {
    return JavaConverters.seqAsJavaList(node.children()).stream().map(DefaultDWAstNode::new)
        .toArray(DWAstNode[]::new);
  }

  @Override
  public Location getLocation() {
    // Every node reports UnknownLocation in this stub, whatever its place in the source; the
    // tooling API's node gives the location the parser recorded for it.
    return UnknownLocation$.MODULE$;
  }

  @Override
  public Optional<String> getValue() {
    if (node instanceof NameIdentifier name) {
      return Optional.of(name.name());
    } else if (node instanceof StringNode string) {
      return Optional.of(string.value());
    } else if (node instanceof NumberNode number) {
      return Optional.of(number.literalValue());
    } else if (node instanceof BooleanNode bool) {
      return Optional.of(bool.literalValue());
    }
    return Optional.empty();
  }

  @Override
  public Optional<DWAstNode> getReference() {
    return Optional.empty();
  }

  @Override
  public Optional<DWType> getTypeOf() {
    return Optional.empty();
  }
}
