/*
 * Stand-in for the DataWeave tooling API: the names of the AST node kinds, as returned by
 * DWAstNode.getKind().
 */
package org.mule.weave.v2.api.tooling.ast;

public final class DWAstNodeKind {

  private DWAstNodeKind() {
  }

  public static String ANNOTATION_ARGUMENTS_NODE() {
    return "ANNOTATION_ARGUMENTS_NODE";
  }

  public static String ANNOTATION_NODE() {
    return "ANNOTATION_NODE";
  }

  public static String ANNOTATION_PARAMETERS_NODE() {
    return "ANNOTATION_PARAMETERS_NODE";
  }

  public static String ANNOTATION_PARAMETER_NODE() {
    return "ANNOTATION_PARAMETER_NODE";
  }

  public static String ARRAY_NODE() {
    return "ARRAY_NODE";
  }

  public static String FUNCTION_DIRECTIVE_NODE() {
    return "FUNCTION_DIRECTIVE_NODE";
  }

  public static String FUNCTION_TYPE_NODE() {
    return "FUNCTION_TYPE_NODE";
  }

  public static String INTERNAL_SCOPE_NODE() {
    return "INTERNAL_SCOPE_NODE";
  }

  public static String INTERSECTION_TYPE_NODE() {
    return "INTERSECTION_TYPE_NODE";
  }

  public static String LITERAL_TYPE_NODE() {
    return "LITERAL_TYPE_NODE";
  }

  public static String NAME_IDENTIFIER() {
    return "NAME_IDENTIFIER";
  }

  public static String OBJECT_TYPE_NODE() {
    return "OBJECT_TYPE_NODE";
  }

  public static String PRIVATE_SCOPE_NODE() {
    return "PRIVATE_SCOPE_NODE";
  }

  public static String STRING_NODE() {
    return "STRING_NODE";
  }

  public static String TYPE_DIRECTIVE_NODE() {
    return "TYPE_DIRECTIVE_NODE";
  }

  public static String TYPE_REFERENCE_NODE() {
    return "TYPE_REFERENCE_NODE";
  }

  public static String UNION_TYPE_NODE() {
    return "UNION_TYPE_NODE";
  }

  public static String VAR_DIRECTIVE_NODE() {
    return "VAR_DIRECTIVE_NODE";
  }
}
