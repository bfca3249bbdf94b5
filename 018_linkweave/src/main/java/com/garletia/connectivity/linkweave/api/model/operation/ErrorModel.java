/*
 * Describes one declared error of an operation as an immutable, serializable value: a kind string,
 * a list of category names and the type of the error's value. Equality and hashing cover all three
 * fields.
 */
package com.garletia.connectivity.linkweave.api.model.operation;

import com.garletia.connectivity.linkweave.api.model.TypeModel;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * An error an operation declares: its kind, its categories and the type of its value.
 */
public class ErrorModel implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String kind;
  private final List<String> categories;
  private final TypeModel errorType;

  public ErrorModel(String kind, List<String> categories, TypeModel errorType) {
    this.kind = kind;
    // List.copyOf makes an unmodifiable copy, so changes to the caller's list do not show here; a
    // null list or a null element throws NullPointerException.
    this.categories = List.copyOf(categories);
    this.errorType = errorType;
  }

  public String getKind() {
    return kind;
  }

  public List<String> getCategories() {
    return categories;
  }

  public TypeModel getErrorType() {
    return errorType;
  }

  @Override
  public boolean equals(Object o) {
    // The error type is compared null-safely, so two models that both lack one are equal if kind
    // and categories match.
    return o instanceof ErrorModel e && kind.equals(e.kind) && categories.equals(e.categories)
        && Objects.equals(errorType, e.errorType);
  }

  @Override
  public int hashCode() {
    return Objects.hash(kind, categories, errorType);
  }

  @Override
  public String toString() {
    // The error type is left out of the string form.
    return "ErrorModel{kind=" + kind + ", categories=" + categories + "}";
  }
}
