/*
 * Stand-in for the DataWeave parser: AST node for the list of names that an import directive takes from a module.
 */
package org.mule.weave.v2.parser.ast.header.directives;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.AstNode;

import scala.collection.Seq;

public class ImportedElements extends BaseAstNode implements AstNode {

  private final Seq<ImportedElement> elements;

  @SuppressWarnings("unchecked")
  public ImportedElements(Seq<? extends ImportedElement> elements) {
    this.elements = (Seq<ImportedElement>) elements;
  }

  public static ImportedElements apply(Seq<? extends ImportedElement> elements) {
    return new ImportedElements(elements);
  }

  public Seq<ImportedElement> elements() {
    return elements;
  }

  @Override
  protected Object[] parts() {
    return new Object[] {elements};
  }
}
