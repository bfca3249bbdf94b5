/*
 * Stand-in for the DataWeave parser: a module: its name and its directives (a plain AST node).
 */
package org.mule.weave.v2.parser.ast.module;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.header.directives.DirectiveNode;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;

import scala.collection.JavaConverters;
import scala.collection.Seq;

public class ModuleNode extends BaseAstNode {

  private final NameIdentifier name;
  private final Seq<DirectiveNode> elements;

  @SuppressWarnings("unchecked")
  public ModuleNode(NameIdentifier name, Seq<? extends DirectiveNode> elements) {
    this.name = name;
    this.elements = (Seq<DirectiveNode>) elements;
  }

  public static ModuleNode apply(NameIdentifier name, Seq<? extends DirectiveNode> elements) {
    return new ModuleNode(name, elements);
  }

  public NameIdentifier name() {
    return name;
  }

  public Seq<DirectiveNode> elements() {
    return elements;
  }

  public Seq<DirectiveNode> directives() {
    return elements;
  }

  @Override
  public Seq<AstNode> children() {
    List<AstNode> children = new ArrayList<>();
    children.add(name);
    children.addAll(JavaConverters.seqAsJavaList(elements));
    return JavaConverters.asScalaBuffer(children);
  }

  @Override
  protected ModuleNode copy() {
    return new ModuleNode(name, elements);
  }
}
