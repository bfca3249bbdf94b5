/*
 * Stand-in for the DataWeave parser: a module or element named in an import (a plain AST node).
 */
package org.mule.weave.v2.parser.ast.header.directives;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;

import scala.Option;
import scala.collection.JavaConverters;
import scala.collection.Seq;

public class ImportedElement extends BaseAstNode {

  private final NameIdentifier elementName;
  private final Option<NameIdentifier> alias;

  @SuppressWarnings("unchecked")
  public ImportedElement(NameIdentifier elementName, Option<? extends NameIdentifier> alias) {
    this.elementName = elementName;
    this.alias = (Option<NameIdentifier>) alias;
  }

  public static ImportedElement apply(NameIdentifier elementName, Option<? extends NameIdentifier> alias) {
    return new ImportedElement(elementName, alias);
  }

  public NameIdentifier elementName() {
    return elementName;
  }

  public Option<NameIdentifier> alias() {
    return alias;
  }

  @Override
  public Seq<AstNode> children() {
    List<AstNode> children = new ArrayList<>();
    children.add(elementName);
    if (alias.isDefined()) {
      children.add(alias.get());
    }
    return JavaConverters.asScalaBuffer(children);
  }

  @Override
  protected ImportedElement copy() {
    return new ImportedElement(elementName, alias);
  }
}
