/*
 * Stand-in for the DataWeave parser: AST node for an import directive (import a, b from m, or import m).
 */
package org.mule.weave.v2.parser.ast.header.directives;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationCapableNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;

import scala.collection.Seq;

public class ImportDirective extends BaseAstNode implements DirectiveNode, AnnotationCapableNode {

  private final ImportedElement importedModule;
  private final ImportedElements subElements;
  private Seq<AnnotationNode> codeAnnotations;

  @SuppressWarnings("unchecked")
  public ImportDirective(ImportedElement importedModule, ImportedElements subElements, Seq<? extends AnnotationNode> codeAnnotations) {
    this.importedModule = importedModule;
    this.subElements = subElements;
    this.codeAnnotations = (Seq<AnnotationNode>) codeAnnotations;
  }

  public static ImportDirective apply(ImportedElement importedModule, ImportedElements subElements, Seq<? extends AnnotationNode> codeAnnotations) {
    return new ImportDirective(importedModule, subElements, codeAnnotations);
  }

  public ImportedElement importedModule() {
    return importedModule;
  }

  public ImportedElements subElements() {
    return subElements;
  }

  @Override
  public Seq<AnnotationNode> codeAnnotations() {
    return codeAnnotations;
  }

  @Override
  public void setAnnotations(Seq<AnnotationNode> codeAnnotations) {
    this.codeAnnotations = codeAnnotations;
  }

  @Override
  protected Object[] parts() {
    return new Object[] {importedModule, subElements, codeAnnotations};
  }
}
