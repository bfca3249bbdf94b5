/*
 * Stand-in for the DataWeave parser: AST node for a name in an import directive, with an optional alias.
 */
package org.mule.weave.v2.parser.ast.header.directives;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;

import scala.Option;

public class ImportedElement extends BaseAstNode implements AstNode {

  private final NameIdentifier elementName;
  private final Option<NameIdentifier> alias;

  public ImportedElement(NameIdentifier elementName, Option<NameIdentifier> alias) {
    this.elementName = elementName;
    this.alias = alias;
  }

  public static ImportedElement apply(NameIdentifier elementName, Option<NameIdentifier> alias) {
    return new ImportedElement(elementName, alias);
  }

  public NameIdentifier elementName() {
    return elementName;
  }

  public Option<NameIdentifier> alias() {
    return alias;
  }

  @Override
  protected Object[] parts() {
    return new Object[] {elementName, alias};
  }
}
