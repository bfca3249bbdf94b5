/*
 * Holds the error an operation ends with. It is built only through the static error factory and
 * cannot be changed after construction. The description and exception come back as Optionals,
 * while the value is returned as is and may be null.
 */
package com.garletia.connectivity.linkweave.api.model.operation;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.jspecify.annotations.Nullable;

/**
 * The error an operation ends with: its value, a description, the exception behind it (if any),
 * its kind and its categories (such as RETRY or AUTHENTICATION).
 */
public class ResultError {

  private final @Nullable String description;
  private final @Nullable Throwable exception;
  private final String kind;
  private final Set<String> categories;
  private final @Nullable Object value;

  private ResultError(@Nullable String description, @Nullable Throwable exception, String kind, List<String> categories,
                      @Nullable Object value) {
    this.description = description;
    this.exception = exception;
    this.kind = kind;
    // Categories are copied into a LinkedHashSet, which drops duplicates and keeps first-seen
    // order. For example, [RETRY, AUTHENTICATION, RETRY] becomes [RETRY, AUTHENTICATION]. Later
    // changes to the caller's list do not reach this set.
    this.categories = new LinkedHashSet<>(categories);
    this.value = value;
  }

  /**
   * The only way to create an instance; it applies no checks of its own beyond the constructor's
   * copy of the categories.
   */
  public static ResultError error(@Nullable String description, @Nullable Throwable exception, String kind, List<String> categories,
                                  @Nullable Object value) {
    return new ResultError(description, exception, kind, categories, value);
  }

  /**
   * Optional.ofNullable turns a missing description into an empty Optional rather than null.
   */
  public Optional<String> getDescription() {
    return Optional.ofNullable(description);
  }

  public Optional<Throwable> getException() {
    return Optional.ofNullable(exception);
  }

  public String getKind() {
    return kind;
  }

  public Set<String> getCategories() {
    return categories;
  }

  public @Nullable Object getValue() {
    return value;
  }

  @Override
  public String toString() {
    // The exception is left out of the string form.
    return "ResultError{kind=" + kind + ", categories=" + categories + ", description=" + description + ", value=" + value + "}";
  }
}
