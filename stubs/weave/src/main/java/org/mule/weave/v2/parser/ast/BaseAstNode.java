/*
 * Stand-in for the DataWeave parser: the common base of the AST node classes. A node is the list
 * of its parts (its constructor arguments, in order); equality, hashing, children and toString
 * follow them, as for a data class. The location and the annotations set by annotate() are not
 * parts.
 */
package org.mule.weave.v2.parser.ast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.mule.weave.v2.parser.annotation.AstNodeAnnotation;
import org.mule.weave.v2.parser.location.UnknownLocation$;
import org.mule.weave.v2.parser.location.WeaveLocation;

import scala.Option;
import scala.collection.JavaConverters;
import scala.collection.Seq;

public abstract class BaseAstNode implements AstNode, Cloneable {

  private WeaveLocation location = UnknownLocation$.MODULE$;
  private List<AstNodeAnnotation> astAnnotations = new ArrayList<>();

  /** The constructor arguments of this node, in order. */
  protected abstract Object[] parts();

  @Override
  public WeaveLocation location() {
    return location;
  }

  public void _location_$eq(WeaveLocation location) {
    this.location = location;
  }

  @Override
  public Seq<AstNode> children() {
    List<AstNode> children = new ArrayList<>();
    for (Object part : parts()) {
      collect(part, children);
    }
    return JavaConverters.asScalaBuffer(children).toList();
  }

  private static void collect(Object part, List<AstNode> children) {
    if (part instanceof AstNode node) {
      children.add(node);
    } else if (part instanceof Option<?> option && option.isDefined()) {
      collect(option.get(), children);
    } else if (part instanceof scala.collection.Iterable<?> elements) {
      JavaConverters.asJavaIterable(elements).forEach(element -> collect(element, children));
    }
  }

  @Override
  public AstNode cloneAst() {
    try {
      BaseAstNode clone = (BaseAstNode) super.clone();
      clone.astAnnotations = new ArrayList<>(astAnnotations);
      return clone;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public void annotate(AstNodeAnnotation annotation) {
    astAnnotations.add(annotation);
  }

  @Override
  public Seq<AstNodeAnnotation> annotations() {
    return JavaConverters.asScalaBuffer(new ArrayList<>(astAnnotations)).toList();
  }

  @Override
  public boolean equals(Object o) {
    return o != null && o.getClass() == getClass() && Arrays.equals(parts(), ((BaseAstNode) o).parts());
  }

  @Override
  public int hashCode() {
    return 31 * getClass().hashCode() + Arrays.hashCode(parts());
  }

  @Override
  public String toString() {
    return getClass().getSimpleName()
        + Arrays.stream(parts()).map(String::valueOf).collect(Collectors.joining(",", "(", ")"));
  }
}
