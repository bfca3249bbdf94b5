/*
 * Stand-in for the DataWeave parser: the elements an import takes from a module (a plain AST node).
 */
package org.mule.weave.v2.parser.ast.header.directives;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;

import scala.collection.JavaConverters;
import scala.collection.Seq;

public class ImportedElements extends BaseAstNode {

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
  public Seq<AstNode> children() {
    List<AstNode> children = new ArrayList<>();
    children.addAll(JavaConverters.seqAsJavaList(elements));
    return JavaConverters.asScalaBuffer(children);
  }

  @Override
  protected ImportedElements copy() {
    return new ImportedElements(elements);
  }
}
