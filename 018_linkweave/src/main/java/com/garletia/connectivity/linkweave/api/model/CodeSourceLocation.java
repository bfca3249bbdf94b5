package com.garletia.connectivity.linkweave.api.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jspecify.annotations.Nullable;

/**
 * A place in DataWeave code: a module ({@code a::b::Connector}), a variable of it
 * ({@code a::b::Connector::connector}) or a field inside a variable
 * ({@code a::b::Connector::connector.operations.get}). It also carries the annotations to put on
 * what is defined there and an order among the definitions of its module. Equality and the text
 * form ignore annotations and order.
 */
public final class CodeSourceLocation {

  /** The order of definitions that ask for none: after all the others. */
  public static final int HIGHER_ORDER = Integer.MAX_VALUE;

  /**
   * An annotation to put on a definition.
   *
   * @param annotation the annotation's own location (its module and name)
   * @param parameters the annotation's arguments
   * @param prefersExpressionPlacement whether it goes on the value rather than on the directive
   */
  public record AnnotationInfo(CodeSourceLocation annotation, Map<String, ?> parameters, boolean prefersExpressionPlacement) {

    public CodeSourceLocation getAnnotation() {
      return annotation;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getParameters() {
      return (Map<String, Object>) parameters;
    }
  }

  private final List<String> moduleParts;
  private final List<String> variableParts;
  private final List<AnnotationInfo> annotations;
  private final int order;

  private CodeSourceLocation(List<String> moduleParts, List<String> variableParts, List<AnnotationInfo> annotations, int order) {
    this.moduleParts = List.copyOf(moduleParts);
    this.variableParts = List.copyOf(variableParts);
    this.annotations = List.copyOf(annotations);
    this.order = order;
  }

  public static CodeSourceLocation module(String module) {
    return new CodeSourceLocation(Arrays.asList(module.split("::")), List.of(), List.of(), HIGHER_ORDER);
  }

  /**
   * Reads a location from its text form. The part before the first dot is the module and
   * variable; its last {@code ::} segment is the variable when it starts with a lower-case letter
   * or is followed by fields, and otherwise part of the module name (module names are
   * capitalized, as {@code Connector}).
   */
  public static CodeSourceLocation from(String reference) {
    int dot = reference.indexOf('.');
    String head = dot < 0 ? reference : reference.substring(0, dot);
    List<String> fields = dot < 0 ? List.of() : Arrays.asList(reference.substring(dot + 1).split("\\."));
    List<String> parts = new ArrayList<>(Arrays.asList(head.split("::")));
    String last = parts.get(parts.size() - 1);
    if (parts.size() == 1 || (dot < 0 && !Character.isLowerCase(last.charAt(0)))) {
      return new CodeSourceLocation(parts, List.of(), List.of(), HIGHER_ORDER);
    }
    parts.remove(parts.size() - 1);
    List<String> variable = new ArrayList<>();
    variable.add(last);
    variable.addAll(fields);
    return new CodeSourceLocation(parts, variable, List.of(), HIGHER_ORDER);
  }

  /** The module with the given name parts. */
  public static CodeSourceLocation from(List<String> moduleParts) {
    return new CodeSourceLocation(moduleParts, List.of(), List.of(), HIGHER_ORDER);
  }

  /** The variable of this module with the given name. */
  public CodeSourceLocation variable(String name) {
    if (!isModuleReference()) {
      throw new IllegalStateException("Only a module has variables, but " + this + " is not a module");
    }
    return new CodeSourceLocation(moduleParts, List.of(name), List.of(), HIGHER_ORDER);
  }

  /** The field with the given name inside this variable or field. */
  public CodeSourceLocation field(String name) {
    if (isModuleReference()) {
      throw new IllegalStateException("A module has no fields: " + this);
    }
    List<String> parts = new ArrayList<>(variableParts);
    parts.add(name);
    return new CodeSourceLocation(moduleParts, parts, List.of(), HIGHER_ORDER);
  }

  public CodeSourceLocation withOrder(int order) {
    return new CodeSourceLocation(moduleParts, variableParts, annotations, order);
  }

  /** This location with one more annotation. */
  public CodeSourceLocation addAnnotation(CodeSourceLocation annotation, Map<String, ?> parameters, boolean prefersExpressionPlacement) {
    return addAnnotation(new AnnotationInfo(annotation, parameters, prefersExpressionPlacement));
  }

  public CodeSourceLocation addAnnotation(AnnotationInfo annotation) {
    List<AnnotationInfo> all = new ArrayList<>(annotations);
    all.add(annotation);
    return new CodeSourceLocation(moduleParts, variableParts, all, order);
  }

  public List<String> getModuleParts() {
    return moduleParts;
  }

  /** The variable name followed by the field names. */
  public List<String> getVariableParts() {
    return variableParts;
  }

  public @Nullable String getVariableName() {
    return variableParts.isEmpty() ? null : variableParts.get(0);
  }

  public List<String> getFieldParts() {
    return variableParts.isEmpty() ? List.of() : variableParts.subList(1, variableParts.size());
  }

  public List<AnnotationInfo> getAnnotations() {
    return annotations;
  }

  public int getOrder() {
    return order;
  }

  public boolean isModuleReference() {
    return variableParts.isEmpty();
  }

  public boolean isFieldReference() {
    return variableParts.size() > 1;
  }

  public boolean isVariableReference() {
    return variableParts.size() == 1;
  }

  /** The enclosing location: the variable of a field, the module of a variable, null for a module. */
  public @Nullable CodeSourceLocation getParent() {
    if (isModuleReference()) {
      return null;
    }
    return new CodeSourceLocation(moduleParts, variableParts.subList(0, variableParts.size() - 1), List.of(), HIGHER_ORDER);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof CodeSourceLocation other && moduleParts.equals(other.moduleParts) && variableParts.equals(other.variableParts);
  }

  @Override
  public int hashCode() {
    return Objects.hash(moduleParts, variableParts);
  }

  /** E.g. a::b::Connector::connector.operations.get. */
  @Override
  public String toString() {
    String module = String.join("::", moduleParts);
    return variableParts.isEmpty() ? module : module + "::" + String.join(".", variableParts);
  }
}
