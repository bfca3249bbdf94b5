/*
 * Stand-in for the DataWeave parser: AST node for a DataWeave module: its name and its directives.
 */
package org.mule.weave.v2.parser.ast.module;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.header.directives.DirectiveNode;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;

import scala.collection.Seq;

public class ModuleNode extends BaseAstNode implements AstNode {

  private final NameIdentifier name;
  private final Seq<DirectiveNode> directives;

  @SuppressWarnings("unchecked")
  public ModuleNode(NameIdentifier name, Seq<? extends DirectiveNode> directives) {
    this.name = name;
    this.directives = (Seq<DirectiveNode>) directives;
  }

  public static ModuleNode apply(NameIdentifier name, Seq<? extends DirectiveNode> directives) {
    return new ModuleNode(name, directives);
  }

  public NameIdentifier name() {
    return name;
  }

  public Seq<DirectiveNode> directives() {
    return directives;
  }

  @Override
  protected Object[] parts() {
    return new Object[] {name, directives};
  }
}
