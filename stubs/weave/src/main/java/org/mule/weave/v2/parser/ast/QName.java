/*
 * Stand-in for the DataWeave parser: a key name with an optional namespace.
 */
package org.mule.weave.v2.parser.ast;

import java.util.Objects;
import java.util.Optional;

import scala.Option;

public class QName implements org.mule.weave.v2.api.tooling.ts.QName {

  private final String name;
  private final Option<String> ns;

  public QName(String name, Option<String> ns) {
    this.name = name;
    this.ns = ns;
  }

  public String name() {
    return name;
  }

  public Option<String> ns() {
    return ns;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public Optional<String> getNamespace() {
    return Optional.ofNullable(ns.getOrElse(() -> null));
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof QName q && name.equals(q.name) && Objects.equals(ns, q.ns);
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }

  @Override
  public String toString() {
    return ns.isDefined() ? ns.get() + "#" + name : name;
  }
}
