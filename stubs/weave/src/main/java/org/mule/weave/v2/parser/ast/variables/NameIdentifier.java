/*
 * Stand-in for the DataWeave parser: a (possibly qualified) name such as a::b::C, naming a module,
 * a type, a variable or a function.
 */
package org.mule.weave.v2.parser.ast.variables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.mule.weave.v2.api.tooling.location.ResourceIdentifier;
import org.mule.weave.v2.parser.ast.BaseAstNode;

import scala.Option;
import scala.collection.JavaConverters;
import scala.collection.Seq;

public class NameIdentifier extends BaseAstNode implements ResourceIdentifier {

  public static final String SEPARATOR = "::";

  private static final NameIdentifier ANONYMOUS = new NameIdentifier("anonymous", Option.empty());

  private final String name;
  private final Option<String> loader;

  public NameIdentifier(String name, Option<String> loader) {
    this.name = Objects.requireNonNull(name, "name");
    this.loader = loader;
  }

  public static NameIdentifier apply(String name, Option<String> loader) {
    return new NameIdentifier(name, loader);
  }

  public static NameIdentifier apply(String name) {
    return new NameIdentifier(name, Option.empty());
  }

  /** The name of scripts that come from no resource. */
  public static NameIdentifier ANONYMOUS_NAME() {
    return ANONYMOUS;
  }

  public static NameIdentifier fromFQN(String fqn) {
    return new NameIdentifier(fqn, Option.empty());
  }

  /** a/b/C.dwl gives a::b::C. */
  public static NameIdentifier fromPath(String path) {
    String p = path.startsWith("/") ? path.substring(1) : path;
    int dot = p.lastIndexOf('.');
    if (dot > p.lastIndexOf('/')) {
      p = p.substring(0, dot);
    }
    return fromFQN(p.replace("/", SEPARATOR));
  }

  public static NameIdentifier fromElements(Seq<String> elements) {
    return fromFQN(String.join(SEPARATOR, JavaConverters.seqAsJavaList(elements)));
  }

  public static NameIdentifier fromElements(List<String> elements) {
    return fromFQN(String.join(SEPARATOR, elements));
  }

  public static NameIdentifier fromElements(String... elements) {
    return fromFQN(String.join(SEPARATOR, elements));
  }

  public String name() {
    return name;
  }

  /** The whole name, a::b::C. */
  public String fullQualifiedName() {
    return name;
  }

  public Option<String> loader() {
    return loader;
  }

  public List<String> nameElementsList() {
    return Arrays.asList(name.split(SEPARATOR));
  }

  public Seq<String> nameElements() {
    return JavaConverters.asScalaBuffer(new ArrayList<>(nameElementsList()));
  }

  /** The last element: C for a::b::C. */
  public String localName() {
    int i = name.lastIndexOf(SEPARATOR);
    return i < 0 ? name : name.substring(i + SEPARATOR.length());
  }

  /** a::b for a::b::C, empty for a plain name. */
  public Option<NameIdentifier> parent() {
    int i = name.lastIndexOf(SEPARATOR);
    return i < 0 ? Option.empty() : Option.apply(new NameIdentifier(name.substring(0, i), loader));
  }

  public NameIdentifier child(String element) {
    return new NameIdentifier(name + SEPARATOR + element, loader);
  }

  public boolean isLocalReference() {
    return !name.contains(SEPARATOR);
  }

  /** a/b/C.dwl for a::b::C. */
  public String toPath() {
    return name.replace(SEPARATOR, "/") + ".dwl";
  }

  @Override
  public String getFQNIdentifier() {
    return name;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof NameIdentifier other && name.equals(other.name);
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }

  @Override
  public String toString() {
    return name;
  }

  @Override
  protected Object[] parts() {
    return new Object[] {name};
  }
}
