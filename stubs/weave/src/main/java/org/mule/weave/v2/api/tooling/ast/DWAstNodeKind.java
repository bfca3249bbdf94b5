/*
 * Stand-in for the DataWeave tooling API: the kinds of DWAstNode; each is the simple class name of
 * the AST node it stands for.
 */
package org.mule.weave.v2.api.tooling.ast;

public final class DWAstNodeKind {

  private DWAstNodeKind() {
  }

  public static String VAR_DIRECTIVE_NODE() {
    return "VarDirective";
  }

  public static String TYPE_DIRECTIVE_NODE() {
    return "TypeDirective";
  }

  public static String FUNCTION_DIRECTIVE_NODE() {
    return "FunctionDirectiveNode";
  }

  public static String NAME_IDENTIFIER() {
    return "NameIdentifier";
  }

  public static String ANNOTATION_NODE() {
    return "AnnotationNode";
  }

  public static String ANNOTATION_ARGUMENTS_NODE() {
    return "AnnotationArgumentsNode";
  }

  public static String ANNOTATION_PARAMETERS_NODE() {
    return "AnnotationParametersNode";
  }

  public static String ANNOTATION_PARAMETER_NODE() {
    return "AnnotationParameterNode";
  }

  public static String ARRAY_NODE() {
    return "ArrayNode";
  }

  public static String STRING_NODE() {
    return "StringNode";
  }

  public static String FUNCTION_TYPE_NODE() {
    return "FunctionTypeNode";
  }

  public static String INTERSECTION_TYPE_NODE() {
    return "IntersectionTypeNode";
  }

  public static String UNION_TYPE_NODE() {
    return "UnionTypeNode";
  }

  public static String LITERAL_TYPE_NODE() {
    return "LiteralTypeNode";
  }

  public static String OBJECT_TYPE_NODE() {
    return "ObjectTypeNode";
  }

  public static String TYPE_REFERENCE_NODE() {
    return "TypeReferenceNode";
  }

  public static String PRIVATE_SCOPE_NODE() {
    return "PrivateScopeNode";
  }

  public static String INTERNAL_SCOPE_NODE() {
    return "InternalScopeNode";
  }
}
