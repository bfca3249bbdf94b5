/*
 * Represents a context variable reference written "#name" as one of the two kinds of
 * TypeReferenceExpression. It stores the bare name, and its string form puts the "#" back on.
 */
package com.garletia.connectivity.linkweave.api.model.provider;

import java.io.Serializable;
import java.util.Objects;

/**
 * A reference to a context variable bound with the "with" metadata, written "#name".
 */
public class ContextReferenceVariable implements TypeReferenceExpression, Serializable {

  private static final long serialVersionUID = 1L;

  private final String name;

  public ContextReferenceVariable(String name) {
    this.name = name;
  }

  public static ContextReferenceVariable create(String name) {
    return new ContextReferenceVariable(name);
  }

  public String getName() {
    return name;
  }

  @Override
  public String[] getPath() {
    // A fresh one-element array on each call, so callers cannot alter the stored name through it.
    return new String[] {name};
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ContextReferenceVariable c && name.equals(c.name);
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }

  @Override
  public String toString() {
    // Adds back the "#" that TypeReferenceExpression.create strips, so for "#region" the name is
    // "region" and the string is "#region" again.
    return "#" + name;
  }
}
