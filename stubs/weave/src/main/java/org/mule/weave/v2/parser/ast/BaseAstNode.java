/*
 * Stand-in for the DataWeave parser: keeps the location (unknown until set) and the annotations
 * of a node.
 */
package org.mule.weave.v2.parser.ast;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.parser.annotation.AstNodeAnnotation;
import org.mule.weave.v2.parser.location.UnknownLocation$;
import org.mule.weave.v2.parser.location.WeaveLocation;

import scala.collection.JavaConverters;
import scala.collection.Seq;

public abstract class BaseAstNode implements AstNode {

  private WeaveLocation location = UnknownLocation$.MODULE$;
  private final List<AstNodeAnnotation> annotations = new ArrayList<>();

  @Override
  public WeaveLocation location() {
    return location;
  }

  public void _location_$eq(WeaveLocation location) {
    this.location = location;
  }

  @Override
  public void annotate(AstNodeAnnotation annotation) {
    annotations.add(annotation);
  }

  @Override
  public Seq<AstNodeAnnotation> annotations() {
    return JavaConverters.asScalaBuffer(new ArrayList<>(annotations));
  }

  /** Whether the node carries an annotation of the given class. */
  public boolean isAnnotatedWith(Class<? extends AstNodeAnnotation> annotation) {
    return annotations.stream().anyMatch(annotation::isInstance);
  }

  @Override
  public AstNode cloneAst() {
    BaseAstNode copy = copy();
    copy.location = location;
    copy.annotations.addAll(annotations);
    return copy;
  }

  /** A new node with the same content. */
  protected abstract BaseAstNode copy();
}
