/*
 * Static helpers that build DataWeave AST nodes through the parser's Scala `apply` factories: type
 * references, selectors, object fields, calls, imports, literals and annotations. The same class
 * also reads AMF API models to collect endpoint parameters and derive connection names. Java
 * collections reach the Scala factories through `asSeq`, and most factories pass `seq()` where the
 * node takes an empty trailing list. `asDataWeaveValue` recursively turns plain Java values into
 * expressions and, for tasks and source locations, uses the `TaskContext` from the given
 * `CodegenContext` to schedule work and build references; `annotateNode` and `asAnnotationList`
 * build on it. Helpers whose output order matters collect into `LinkedHashMap` or `LinkedHashSet`,
 * so generated code follows encounter order.
 */
package com.garletia.connectivity.codegen.internal;

import amf.apicontract.client.platform.model.domain.EndPoint;
import amf.apicontract.client.platform.model.domain.Parameter;
import amf.apicontract.client.platform.model.domain.Request;
import amf.apicontract.client.platform.model.domain.security.OAuth2Flow;
import amf.apicontract.client.platform.model.domain.security.OAuth2Settings;
import amf.apicontract.client.platform.model.domain.security.SecurityScheme;
import amf.core.client.scala.model.DataType;

import com.garletia.connectivity.codegen.internal.contexts.CodegenContext;
import com.garletia.connectivity.codegen.internal.contexts.TaskContext;
import com.garletia.connectivity.codegen.internal.tasks.CodegenTask;
import com.garletia.connectivity.linkweave.api.model.CodeSourceLocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.grammar.ValueSelectorOpId$;
import org.mule.weave.v2.parser.annotation.InfixNotationFunctionCallAnnotation;
import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.ExpressionAstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationArgumentNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationArgumentsNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationCapableNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;
import org.mule.weave.v2.parser.ast.functions.FunctionCallNode;
import org.mule.weave.v2.parser.ast.functions.FunctionCallParametersNode;
import org.mule.weave.v2.parser.ast.functions.FunctionParameter;
import org.mule.weave.v2.parser.ast.header.directives.DirectiveNode;
import org.mule.weave.v2.parser.ast.header.directives.ImportDirective;
import org.mule.weave.v2.parser.ast.header.directives.ImportedElement;
import org.mule.weave.v2.parser.ast.header.directives.ImportedElements;
import org.mule.weave.v2.parser.ast.operators.BinaryOpNode;
import org.mule.weave.v2.parser.ast.selectors.NullSafeNode;
import org.mule.weave.v2.parser.ast.structure.ArrayNode;
import org.mule.weave.v2.parser.ast.structure.BooleanNode;
import org.mule.weave.v2.parser.ast.structure.KeyNode;
import org.mule.weave.v2.parser.ast.structure.KeyValuePairNode;
import org.mule.weave.v2.parser.ast.structure.NameNode;
import org.mule.weave.v2.parser.ast.structure.NullNode;
import org.mule.weave.v2.parser.ast.structure.NumberNode;
import org.mule.weave.v2.parser.ast.structure.ObjectNode;
import org.mule.weave.v2.parser.ast.structure.QuotedStringNode;
import org.mule.weave.v2.parser.ast.structure.StringNode;
import org.mule.weave.v2.parser.ast.structure.schema.SchemaNode;
import org.mule.weave.v2.parser.ast.structure.schema.SchemaPropertyNode;
import org.mule.weave.v2.parser.ast.types.KeyTypeNode;
import org.mule.weave.v2.parser.ast.types.LiteralTypeNode;
import org.mule.weave.v2.parser.ast.types.NameTypeNode;
import org.mule.weave.v2.parser.ast.types.TypeParametersApplicationListNode;
import org.mule.weave.v2.parser.ast.types.TypeReferenceNode;
import org.mule.weave.v2.parser.ast.types.TypeSelectorNode;
import org.mule.weave.v2.parser.ast.types.UnionTypeNode;
import org.mule.weave.v2.parser.ast.types.WeaveTypeNode;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.parser.ast.variables.VariableReferenceNode;
import org.mule.weave.v2.sdk.NameIdentifierHelper;
import org.mule.weave.v2.utils.StringEscapeHelper;

import scala.Option;
import scala.collection.JavaConverters;
import scala.collection.Seq;

public class Helpers {

  /**
   * Every member is static, so the private constructor keeps the class from being instantiated.
   */
  private Helpers() {
  }

  /**
   * The result's element order is the collection's iteration order, so callers control node order
   * by the collection they pass.
   */
  public static <T> Seq<T> asSeq(Collection<T> collection) {
    return JavaConverters.collectionAsScalaIterable(collection).toSeq();
  }

  @SafeVarargs
  public static <T> Seq<T> seq(T... elems) {
    // Goes through `List.of`, so a null element throws `NullPointerException` before any node is
    // built.
    return asSeq(List.of(elems));
  }

  /**
   * Static fields initialize in textual order, so this must stay above the type constants below:
   * they call `seq()`, which would return null if this field were not yet set.
   */
  private static final Seq<?> EMPTY_SEQ = asSeq(List.of());;

  @SuppressWarnings("unchecked")
  public static <T> Seq<T> seq() {
    // The unchecked cast holds for every `T` because the shared sequence has no elements.
    return (Seq<T>) EMPTY_SEQ;
  }

  /**
   * Shared placeholder of type `Any` carrying the schema `failedToTranslate: true` and a reason,
   * built by `failToTranslateType`.
   */
  public static final TypeReferenceNode FAILED_TO_TRANSLATE_TYPE = failToTranslateType("Failed to translate this type");

  public static final TypeReferenceNode ANY_TYPE = typeReference("Any");
  public static final TypeReferenceNode BOOLEAN_TYPE = typeReference("Boolean");
  public static final TypeReferenceNode BINARY_TYPE = typeReference("Binary");;
  public static final TypeReferenceNode NULL_TYPE = typeReference("Null");
  public static final TypeReferenceNode NUMBER_TYPE = typeReference("Number");
  public static final TypeReferenceNode STRING_TYPE = typeReference("String");
  /**
   * Same `String` reference as `STRING_TYPE` but with a schema whose `semanticTerms` property is
   * an array holding the quoted string "password".
   */
  public static final TypeReferenceNode PASSWORD_TYPE = typeReference("String",
                                                                      Map.of("semanticTerms",
                                                                             ArrayNode.apply(seq(string("password")),
                                                                                             seq())));

  private static TypeReferenceNode typeReference(String name, WeaveTypeNode... params) {
    return typeReference(name, Map.of(), params);
  }

  private static TypeReferenceNode typeReference(String name, Map<String, AstNode> typeMetadata,
                                                 WeaveTypeNode... params) {
    // With no parameters the type gets no parameter list at all rather than an empty one;
    // `typeReference("Array", STRING_TYPE)` would carry the list `[String]`.
    Option<Seq<WeaveTypeNode>> typeParams = params.length == 0 ? Option.empty() : Option.apply(seq(params));
    // An empty metadata map leaves the type without a schema; otherwise `metadata` turns each
    // entry into a schema property.
    Option<SchemaNode> schema = typeMetadata.isEmpty() ? Option.empty() : Option.apply(metadata(typeMetadata));
    return TypeReferenceNode.apply(nameNode(name),
                                   typeParams,
                                   Option.empty(),
                                   schema,
                                   seq());
  }

  /**
   * Each path segment wraps the previous result, so `select(T, "a", "b")` selects `a` from `T` and
   * then `b` from that. A segment that is not a valid identifier is quoted. An empty path returns
   * `base` unchanged.
   */
  public static WeaveTypeNode select(WeaveTypeNode base, String... path) {
    var result = (WeaveTypeNode) base;
    for (String field : path) {
      StringNode fieldString = Helpers.quoteIfNeededNode(field);
      result = TypeSelectorNode.apply(NameNode.apply(fieldString, Option.empty(), seq()),
                                      result,
                                      Option.empty(),
                                      Option.empty(),
                                      seq());
    }
    return result;
  }

  public static ExpressionAstNode select(ExpressionAstNode base, String... path) {
    // With an empty path the base comes back as it is, without the null-safe wrapper added below.
    if (path.length == 0) {
      return base;
    } else {
      ExpressionAstNode result = base;
      for (String field : path) {
        StringNode fieldString = Helpers.quoteIfNeededNode(field);
        // Chains value-selector operations left to right; for `select(x, "a", "b")` the chain is
        // `x.a` and then `.b`.
        result = BinaryOpNode.apply(ValueSelectorOpId$.MODULE$,
                                    result,
                                    NameNode.apply(fieldString, Option.empty(), seq()),
                                    seq());
      }
      // The whole chain is wrapped once in a null-safe node, not each selection step.
      return NullSafeNode.apply(result, seq());
    }
  }

  /**
   * Builds an unconditional object field; the key is quoted only when it is not a valid
   * identifier.
   */
  public static KeyValuePairNode fieldNode(String fieldName, AstNode value) {
    return KeyValuePairNode.apply(KeyNode.apply(quoteIfNeededNode(fieldName), Option.empty(), Option.empty(), seq()),
                                  value,
                                  Option.empty());
  }

  /**
   * Same as the two-argument form but attaches `condition` to the pair; `Option.apply` yields an
   * empty option if `condition` is null.
   */
  public static KeyValuePairNode fieldNode(String fieldName, AstNode value, AstNode condition) {
    return KeyValuePairNode.apply(KeyNode.apply(quoteIfNeededNode(fieldName), Option.empty(), Option.empty(), seq()),
                                  value,
                                  Option.apply(condition));
  }

  public static VariableReferenceNode variableNode(String variableName) {
    return VariableReferenceNode.apply(variableName);
  }

  /**
   * A valid identifier stays a bare name such as `name`, while text like "first name" becomes an
   * escaped, double-quoted string.
   */
  public static StringNode quoteIfNeededNode(String text) {
    return isValidIdentifier(text) ? StringNode.apply(text, seq()) : string(text);
  }

  public static boolean isValidIdentifier(String text) {
    return NameIdentifierHelper.isValidIdentifier(text);
  }

  public static StringNode string(String text) {
    // Escapes the text for a double-quote delimiter before wrapping it in a quoted string node.
    return QuotedStringNode.apply(StringEscapeHelper.escapeString(text, '"', false));
  }

  public static ArrayNode array(ExpressionAstNode... elements) {
    return ArrayNode.apply(seq(elements), seq());
  }

  public static NullNode nil() {
    return NullNode.apply(seq());
  }

  /**
   * Builds an import of the given element names from `moduleName`; with no element names the
   * imported list is empty.
   */
  public static DirectiveNode importNode(String moduleName, String... elements) {
    ImportedElement module = ImportedElement.apply(Helpers.nameNode(moduleName), Option.empty());
    // Element names are kept in argument order.
    List<ImportedElement> importedElements = Arrays.stream(elements)
        .map(name -> ImportedElement.apply(Helpers.nameNode(name), Option.empty()))
        .toList();
    return ImportDirective.apply(module, ImportedElements.apply(asSeq(importedElements)), Helpers.seq());
  }

  public static NameIdentifier nameNode(String name) {
    return NameIdentifier.apply(name, Option.empty());
  }

  public static FunctionParameter paramNode(String name) {
    // Parameter with neither a default value nor a declared type.
    return FunctionParameter.apply(nameNode(name), Option.empty(), Option.empty(), seq());
  }

  public static FunctionParameter paramNode(String name, WeaveTypeNode type) {
    // Parameter with a declared type and no default value.
    return FunctionParameter.apply(nameNode(name), Option.empty(), Option.apply(type), seq());
  }

  /**
   * Plain call with no explicit type arguments.
   */
  public static FunctionCallNode call(ExpressionAstNode function, AstNode... parameters) {
    return FunctionCallNode.apply(function,
                                  FunctionCallParametersNode.apply(seq(parameters)),
                                  Option.empty(),
                                  seq());
  }

  public static FunctionCallNode call(ExpressionAstNode function, List<WeaveTypeNode> types,
                                      AstNode... parameters) {
    // The type-argument list is always present, even when `types` is empty, unlike the overload
    // above, which leaves it out.
    return FunctionCallNode.apply(function,
                                  FunctionCallParametersNode.apply(seq(parameters)),
                                  Option.apply(TypeParametersApplicationListNode.apply(asSeq(types))),
                                  seq());
  }

  public static FunctionCallNode callInfix(ExpressionAstNode function, AstNode lhs, AstNode rhs) {
    // Exactly two arguments are passed: `lhs` first and `rhs` second.
    FunctionCallNode result = FunctionCallNode.apply(function,
                                                     FunctionCallParametersNode.apply(seq(lhs, rhs)),
                                                     Option.empty(),
                                                     seq());
    // Marks the call as infix notation, so `function` is written between `lhs` and `rhs`.
    result.annotate(InfixNotationFunctionCallAnnotation.apply());
    return result;
  }

  public static KeyTypeNode keyType(String name) {
    // The name is escaped but stored without surrounding quotes; the name type node holds the
    // escaped text.
    String escapedName = StringEscapeHelper.escapeString(name, '"', false);
    NameTypeNode nameNode = NameTypeNode.apply(Option.apply(escapedName),
                                               Option.empty(),
                                               Option.empty(),
                                               seq());
    return KeyTypeNode.apply(nameNode,
                             seq(),
                             seq(),
                             Option.empty(),
                             Option.empty());
  }

  /**
   * Produces an `Any` reference whose schema holds `failedToTranslate: true` and the given reason
   * as a quoted string, so the output still has a type where translation failed.
   */
  public static TypeReferenceNode failToTranslateType(String reason) {
    Seq<SchemaPropertyNode> properties = Helpers.seq(SchemaPropertyNode.apply(quoteIfNeededNode("failedToTranslate"),
                                                                              BooleanNode.apply("true", seq()),
                                                                              Option.empty()),
                                                     SchemaPropertyNode.apply(quoteIfNeededNode("reason"),
                                                                              string(reason),
                                                                              Option.empty()));
    SchemaNode failedToTranslateSchema = SchemaNode.apply(properties);
    return TypeReferenceNode.apply(nameNode("Any"),
                                   Option.empty(),
                                   Option.empty(),
                                   Option.apply(failedToTranslateSchema),
                                   seq());
  }

  public static ObjectNode objectNode(AstNode... fields) {
    // Goes through `List.of`, so null fields are rejected with `NullPointerException`.
    return objectNode(List.of(fields));

  }

  public static ObjectNode objectNode(List<AstNode> fields) {
    // Fields keep the list's order in the generated object.
    return ObjectNode.apply(asSeq(fields), seq());
  }

  /**
   * Key type whose name type has no name value, unlike `keyType`, which always sets one.
   */
  public static final KeyTypeNode WILDCARD_FIELD =
      KeyTypeNode.apply(NameTypeNode.apply(Option.empty(), Option.empty(), Option.empty(), seq()),
                        seq(),
                        seq(),
                        Option.empty(),
                        Option.empty());

  /**
   * A [Collector] that creates a [UnionTypeNode] from the input values.
   * <p>
   * Duplicate type nodes are dropped (as in a `java.util.LinkedHashSet`), keeping the first one found.
   * <p>
   * When there is exactly one unique variant, returns an `Optional` containing it instead.
   * When no type nodes are provided, returns `Optional.empty()`.
   * It's up to the caller to fall back to an `Any` type.
   */
  public static final Collector<WeaveTypeNode, ?, Optional<WeaveTypeNode>> UNION_COLLECTOR =
      Collectors.collectingAndThen(Collectors.toCollection(LinkedHashSet::new), distinctVariants -> switch (distinctVariants
          .size()) {
        case 0 -> Optional.empty();
        case 1 -> Optional.of(distinctVariants.iterator().next());
        // The union keeps the `LinkedHashSet` order, which is the first-seen order of the
        // variants.
        default -> Optional.of(UnionTypeNode.apply(asSeq(distinctVariants), Option.empty(), Option.empty(), seq()));
      });

  @SuppressWarnings("unchecked")
  private static SchemaNode metadata(Map<String, AstNode> metadata) {
    // Property order follows the map's iteration order, and a key that is not a valid identifier
    // is quoted.
    List<SchemaPropertyNode> properties = metadata.entrySet().stream().map(entry -> {
      return SchemaPropertyNode.apply(quoteIfNeededNode(entry.getKey()), entry.getValue(), Option.empty());
    }).toList();
    return SchemaNode.apply(asSeq(properties));
  }

  /**
   * Returns a clone of `node` carrying the new annotations first, followed by any it already had;
   * annotations are set only on the clone, not on `node`. A node that is not annotation-capable
   * raises `IllegalArgumentException`.
   */
  public static <T extends AstNode> T annotateNode(CodegenContext ctx, CodeSourceLocation caller,
                                                   List<CodeSourceLocation.AnnotationInfo> annotations,
                                                   T node) {
    if (node instanceof AnnotationCapableNode oldNode) {
      @SuppressWarnings("unchecked")
      T clone = (T) node.cloneAst();
      List<AnnotationNode> annotationNodes = asAnnotationList(ctx, caller, annotations);
      var oldAnnotations = oldNode.codeAnnotations();
      if (!oldAnnotations.isEmpty()) {
        // The list from `asAnnotationList` comes from `toList()` and is unmodifiable, so it is
        // copied before existing annotations are appended.
        annotationNodes = new ArrayList<>(annotationNodes);
        // The lambda below can only capture an effectively final variable, and `annotationNodes`
        // is reassigned above.
        final var mergedNodes = annotationNodes;
        oldNode.codeAnnotations().foreach(existing -> mergedNodes.add(existing));
      }
      var cloneSetter = (AnnotationCapableNode) clone;
      cloneSetter.setAnnotations(asSeq(annotationNodes));

      return clone;
    }

    throw new IllegalArgumentException("Tried to annotate things that can't be annotated");
  }

  public static List<AnnotationNode> asAnnotationList(CodegenContext ctx, CodeSourceLocation caller,
                                                      List<CodeSourceLocation.AnnotationInfo> annotations) {
    // Keeps the input order; each annotation is resolved relative to `caller`.
    return annotations.stream().map(v -> asAnnotationNode(ctx, caller, v)).toList();
  }

  private static AnnotationNode asAnnotationNode(CodegenContext ctx, CodeSourceLocation caller,
                                                 CodeSourceLocation.AnnotationInfo annotation) {
    // The context must hold a `TaskContext`, since it resolves the annotation's name.
    TaskContext taskContext = ctx.getContext(TaskContext.class);
    // Resolves the annotation identifier as seen from the caller's location, so the reference is
    // valid in the module being generated.
    var annotationReference = taskContext.identifierReference(caller, annotation.getAnnotation());
    return AnnotationNode.apply(annotationReference, asAnnotationParams(ctx, caller, annotation.getParameters()));
  }

  private static Option<AnnotationArgumentsNode> asAnnotationParams(CodegenContext ctx, CodeSourceLocation caller,
                                                                    Map<String, Object> params) {
    // Each map entry becomes a named argument whose value is converted by `asDataWeaveValue`;
    // argument order follows the map's iteration order.
    var arguments = params.entrySet().stream().map(argument -> {
      String argumentName = argument.getKey();
      Object argumentValue = argument.getValue();

      return AnnotationArgumentNode.apply(nameNode(argumentName), asDataWeaveValue(ctx, caller, argumentValue));
    }).toList();

    // An empty parameter map still yields an argument list, just an empty one.
    return Option.apply(AnnotationArgumentsNode.apply(asSeq(arguments)));
  }

  @SuppressWarnings("unchecked")
  public static ExpressionAstNode asDataWeaveValue(CodegenContext context, CodeSourceLocation callerLocation,
                                                   @Nullable Object argumentValue) {
    // Checks run in a fixed order and the first match wins. Nested collections and maps recurse,
    // so `Map.of("a", List.of(1, true))` becomes the object `{a: [1, true]}`.
    if (argumentValue instanceof String str) {
      return string(str);
    }

    if (argumentValue instanceof Number) {
      // The number's `toString()` text becomes the literal, so `Integer 7` becomes `7` and `Double
      // 1.5` becomes `1.5`.
      return NumberNode.apply(argumentValue.toString(), seq());
    }

    if (argumentValue instanceof Boolean) {
      return BooleanNode.apply(argumentValue.toString(), seq());
    }

    if (argumentValue instanceof Collection<?> collection) {
      List<AstNode> contents = collection.stream()
          .<AstNode>map(item -> asDataWeaveValue(context, callerLocation, item))
          .toList();

      return ArrayNode.apply(asSeq(contents), seq());
    }

    if (argumentValue instanceof Map<?, ?> map) {
      // An empty map passes this check and becomes an empty object.
      boolean allStringKeys = map.keySet().stream().allMatch(String.class::isInstance);
      if (!allStringKeys) {
        throw new IllegalArgumentException("Maps with non-string keys cannot be transformed to DataWeave values");
      }

      // Field order follows the map's iteration order; values are converted recursively.
      List<AstNode> fields = map.entrySet().stream()
          .<AstNode>map(entry -> Helpers.fieldNode((String) entry.getKey(),
                                          asDataWeaveValue(context, callerLocation, entry.getValue())))
          .toList();

      return objectNode(fields);
    }

    // Null matches none of the `instanceof` checks above, so it is handled here, before the final
    // `getClass()` call could fail on it.
    if (argumentValue == null) {
      return NullNode.apply(seq());
    }

    // An already-built expression is returned as the same node, not cloned.
    if (argumentValue instanceof ExpressionAstNode node) {
      return node;
    }

    final TaskContext taskContext;
    if (argumentValue instanceof CodeSourceLocation location) {
      taskContext = context.getContext(TaskContext.class);
      // A source location becomes a reference to it as seen from `callerLocation`.
      return taskContext.reference(callerLocation, location);
    }

    if (argumentValue instanceof CodegenTask<?> task) {
      taskContext = context.getContext(TaskContext.class);

      // A task with a location is referenced where its output lives; a task without one has its
      // result inlined below.
      var taskLocation = task.getLocation(context);
      if (taskLocation != null) {
        // When the task's module parts match the caller's, `getTaskResult` is called and its value
        // ignored; otherwise the task is handed to `addTask`. Either way a reference to the task's
        // location is returned.
        if (callerLocation.getModuleParts().equals(taskLocation.getModuleParts())) {
          taskContext.getTaskResult(task);
        } else {
          taskContext.addTask(task);
        }

        return taskContext.reference(callerLocation, taskLocation);
      }

      // For a task without a location, an empty result ends conversion with the task's ID in the
      // message.
      var result = taskContext.getTaskResult(task);
      if (result.isEmpty()) {
        throw new IllegalArgumentException("Task execution failed: " + task.getID());
      }

      Object taskResult = result.get();
      // Only an expression result can be inlined; anything else raises an exception naming its
      // class.
      if (taskResult instanceof ExpressionAstNode expressionResult) {
        return expressionResult;
      }

      throw new IllegalArgumentException("Task result is not of a valid kind of AstNode: "
          + taskResult.getClass().getName());
    }

    // Any other type, such as a `Character`, cannot be converted and is rejected here.
    throw new IllegalArgumentException("Could not translate " + argumentValue.getClass() + " into DW expression");
  }

  public static LiteralTypeNode literalNumberType(String value) {
    // The text is used as the number literal without validation; `"42"` gives the literal type
    // `42`.
    return LiteralTypeNode.apply(NumberNode.apply(value, seq()),
                                 Option.empty(),
                                 Option.empty(),
                                 seq());
  }

  public static LiteralTypeNode literalStringType(String value) {
    // The value is escaped and quoted through `string`, so `"a\"b"` stays a single literal.
    return LiteralTypeNode.apply(Helpers.string(value),
                                 Option.empty(),
                                 Option.empty(),
                                 seq());
  }

  public static Collection<Parameter> getParameters(EndPoint endpoint, @Nullable Request request,
                                                    ParameterKind parameterKind) {
    // A LinkedHashMap keeps the parameters in insertion order
    var parameters = new LinkedHashMap<String, Parameter>();

    // Endpoint parameters are kept only when their binding matches the kind's `oasName`; each one
    // is keyed by parameter name.
    endpoint.parameters().stream().filter(p -> parameterKind.oasName.equals(p.binding().value()))
        .forEach(p -> parameters.put(p.parameterName().value(), p));
    if (request != null) {
      @SuppressWarnings("unchecked")
      var reqParams = parameterKind.fromRequest.apply(request);
      // Request parameters come second, so a request parameter replaces an endpoint one with the
      // same name while keeping that name's earlier position in the map.
      reqParams.forEach(p -> parameters.put(p.parameterName().value(), p));
    }
    if (parameterKind == ParameterKind.URI) {
      /*
       * URI params are not directly included in amf's endpoint. So if we see a {variables} in the
       * endpoint's path, make sure we add it here manually in order to be treated like a URI
       * parameter.
       */
      String uri = endpoint.path().value();
      // For the path `/users/{id}/posts/{postId}` with declared parameters `id` and `old`, `old`
      // is dropped, `postId` is created, and the order becomes `id`, `postId`.
      List<String> actualParams = extractParametersInUri(uri);
      // Drops declared URI parameters whose names do not appear in the path.
      parameters.keySet().retainAll(actualParams);
      for (String param : actualParams) {
        // Declared parameters are kept as they are; only names found in the path without a
        // declaration get a generated parameter, appended at the end.
        parameters.computeIfAbsent(param, Helpers::createPathParameter);
      }
    }
    // Values come back in the map's insertion order.
    return parameters.values();
  }

  private static Parameter createPathParameter(String name) {
    // Generated parameters are always required and bound to `path`, matching how they appear in
    // the URI.
    var newParam = (Parameter) new Parameter()
        .withParameterName(name)
        .withName(name)
        .withRequired(true)
        .withBinding("path");
    // add a string scalar schema to the generated parameter
    newParam.withScalarSchema(name).withDataType(DataType.apply("string", false));
    return newParam;
  }

  /**
   * Collects the text between each `{` and the next `}`. For `/a/{x}/b/{y}` it returns `[x, y]`;
   * duplicates are kept; `{}` gives an empty name; a `{` with no closing `}` is dropped.
   */
  static List<String> extractParametersInUri(String uri) {
    int pos = 0;
    var actualParams = new ArrayList<String>();
    // The loop stops once `indexOf` returns -1 or the position runs past the end.
    while (pos >= 0 && pos < uri.length()) {
      pos = uri.indexOf('{', pos);
      if (pos != -1) {
        int start = pos + 1;
        pos = uri.indexOf('}', start);
        if (pos != -1) {
          // The post-increment moves the search start past the `}` just found, so the next scan
          // looks for a new `{`.
          actualParams.add(uri.substring(start, pos++));
        }
      }
    }
    return actualParams;
  }

  /**
   * A missing scheme gives the fixed name "noAuth". A scheme without a flow gives the scheme's own
   * name.
   */
  public static String getConnectionName(@Nullable SecurityScheme scheme, @Nullable OAuth2Flow flow) {
    if (scheme == null) {
      return "noAuth";
    }
    String name = scheme.name().value();
    if (flow == null) {
      return name;
    }

    // Passing a flow assumes the scheme's settings are `OAuth2Settings`; other settings fail this
    // cast.
    OAuth2Settings settings = (OAuth2Settings) scheme.settings();
    boolean onlyOneFlow = settings.flows().size() == 1;
    // The flow name is appended only when the scheme declares more than one flow: `oauth` with
    // flow `clientCredentials` gives `oauthclientCredentials`, and with a single flow stays
    // `oauth`.
    return onlyOneFlow ? name : name + flow.flow().value();
  }

  /*
   * Like Collectors.toMap, but collects into a LinkedHashMap so that the encounter order is kept.
   */
  public static <T, K, U> Collector<T, ?, Map<K, U>> toSequencedMap(Function<? super T, ? extends K> keyMapper,
                                                                    Function<? super T, ? extends U> valueMapper) {
    // The merge function always throws, so a duplicate key fails the collection instead of
    // silently overwriting a value.
    return Collectors.toMap(keyMapper, valueMapper, (a, b) -> {
      throw new IllegalStateException("Multiple values have the same key");
    }, LinkedHashMap::new);
  }

  @SafeVarargs
  @SuppressWarnings("unchecked")
  public static <K, V> Map<K, V> sequencedMapOf(Map.Entry<? extends K, ? extends V>... entries) {
    // A repeated key overwrites the earlier value but keeps its first position, as
    // `LinkedHashMap.put` does.
    LinkedHashMap<K, V> map = new LinkedHashMap<>();
    for (Map.Entry<? extends K, ? extends V> entry : entries) {
      map.put(entry.getKey(), entry.getValue());
    }
    // The result is a read-only view, so callers cannot add or remove entries.
    return Collections.unmodifiableMap(map);
  }

}
