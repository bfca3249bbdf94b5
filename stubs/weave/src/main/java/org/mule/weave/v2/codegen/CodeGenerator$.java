/*
 * Stand-in for the DataWeave code generator: prints an AST as DataWeave text. It covers the nodes
 * of the stand-in AST: module and script headers (version, import, var, type and fun directives
 * with their annotations), expressions (objects, arrays, literals, strings and interpolations,
 * variables, calls (infix when marked so), lambdas, selectors, as/is/==, and, default, if/else, do
 * blocks) and type expressions (references with arguments and schema, objects, literals, unions,
 * intersections, selectors).
 */
package org.mule.weave.v2.codegen;

import java.util.List;
import java.util.stream.Collectors;

import org.mule.weave.v2.grammar.AsOpId$;
import org.mule.weave.v2.grammar.DynamicSelectorOpId$;
import org.mule.weave.v2.grammar.EqOpId$;
import org.mule.weave.v2.grammar.IsOpId$;
import org.mule.weave.v2.parser.annotation.EnclosedMarkAnnotation;
import org.mule.weave.v2.parser.annotation.InfixNotationFunctionCallAnnotation;
import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationArgumentNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationCapableNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;
import org.mule.weave.v2.parser.ast.conditional.DefaultNode;
import org.mule.weave.v2.parser.ast.conditional.IfNode;
import org.mule.weave.v2.parser.ast.functions.DoBlockNode;
import org.mule.weave.v2.parser.ast.functions.FunctionCallNode;
import org.mule.weave.v2.parser.ast.functions.FunctionNode;
import org.mule.weave.v2.parser.ast.functions.FunctionParameter;
import org.mule.weave.v2.parser.ast.header.HeaderNode;
import org.mule.weave.v2.parser.ast.header.directives.DirectiveNode;
import org.mule.weave.v2.parser.ast.header.directives.FunctionDirectiveNode;
import org.mule.weave.v2.parser.ast.header.directives.ImportDirective;
import org.mule.weave.v2.parser.ast.header.directives.ImportedElement;
import org.mule.weave.v2.parser.ast.header.directives.TypeDirective;
import org.mule.weave.v2.parser.ast.header.directives.VarDirective;
import org.mule.weave.v2.parser.ast.header.directives.VersionDirective;
import org.mule.weave.v2.parser.ast.logical.AndNode;
import org.mule.weave.v2.parser.ast.module.ModuleNode;
import org.mule.weave.v2.parser.ast.operators.BinaryOpNode;
import org.mule.weave.v2.parser.ast.selectors.ExistsSelectorNode;
import org.mule.weave.v2.parser.ast.selectors.NullSafeNode;
import org.mule.weave.v2.parser.ast.structure.ArrayNode;
import org.mule.weave.v2.parser.ast.structure.BooleanNode;
import org.mule.weave.v2.parser.ast.structure.DocumentNode;
import org.mule.weave.v2.parser.ast.structure.KeyNode;
import org.mule.weave.v2.parser.ast.structure.KeyValuePairNode;
import org.mule.weave.v2.parser.ast.structure.NameNode;
import org.mule.weave.v2.parser.ast.structure.NullNode;
import org.mule.weave.v2.parser.ast.structure.NumberNode;
import org.mule.weave.v2.parser.ast.structure.ObjectNode;
import org.mule.weave.v2.parser.ast.structure.QuotedStringNode;
import org.mule.weave.v2.parser.ast.structure.StringInterpolationNode;
import org.mule.weave.v2.parser.ast.structure.StringNode;
import org.mule.weave.v2.parser.ast.structure.schema.SchemaNode;
import org.mule.weave.v2.parser.ast.types.IntersectionTypeNode;
import org.mule.weave.v2.parser.ast.types.KeyTypeNode;
import org.mule.weave.v2.parser.ast.types.KeyValueTypeNode;
import org.mule.weave.v2.parser.ast.types.LiteralTypeNode;
import org.mule.weave.v2.parser.ast.types.NameTypeNode;
import org.mule.weave.v2.parser.ast.types.ObjectTypeNode;
import org.mule.weave.v2.parser.ast.types.TypeReferenceNode;
import org.mule.weave.v2.parser.ast.types.TypeSelectorNode;
import org.mule.weave.v2.parser.ast.types.UnionTypeNode;
import org.mule.weave.v2.parser.ast.types.WeaveTypeNodeWithSchema;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.parser.ast.variables.VariableReferenceNode;
import org.mule.weave.v2.sdk.NameIdentifierHelper;

import scala.collection.JavaConverters;
import scala.collection.Seq;

public final class CodeGenerator$ {

  public static final CodeGenerator$ MODULE$ = new CodeGenerator$();

  private static final String INDENT = "  ";

  private CodeGenerator$() {
  }

  public String generate(AstNode node) {
    return generate(node, CodeGeneratorSettings.DEFAULT);
  }

  public String generate(AstNode node, CodeGeneratorSettings settings) {
    return new Printer(settings).print(node, "");
  }

  private static final class Printer {

    private final CodeGeneratorSettings settings;

    Printer(CodeGeneratorSettings settings) {
      this.settings = settings;
    }

    String print(AstNode node, String indent) {
      String text = annotationsInline(node, indent) + bare(node, indent);
      return node instanceof BaseAstNode base && base.isAnnotatedWith(EnclosedMarkAnnotation.class) ? "(" + text + ")" : text;
    }

    private String bare(AstNode node, String indent) {
      if (node instanceof ModuleNode module) {
        return directives(module.elements(), indent) + "\n";
      } else if (node instanceof DocumentNode document) {
        return directives(document.header().directives(), indent) + "\n---\n" + print(document.root(), indent) + "\n";
      } else if (node instanceof DirectiveNode directive) {
        return directive(directive, indent);
      } else if (node instanceof ObjectNode object) {
        return block("{", list(object.elements()), "}", indent, ",");
      } else if (node instanceof KeyValuePairNode entry) {
        String pair = print(entry.key(), indent) + ": " + print(entry.value(), indent);
        return entry.cond().isDefined() ? "(" + pair + ") if (" + print(entry.cond().get(), indent) + ")" : pair;
      } else if (node instanceof KeyNode key) {
        return print(key.keyName(), indent);
      } else if (node instanceof NameNode name) {
        return print(name.keyName(), indent);
      } else if (node instanceof ArrayNode array) {
        return "[" + join(list(array.elements()), ", ", indent) + "]";
      } else if (node instanceof QuotedStringNode string) {
        return "\"" + string.value() + "\"";
      } else if (node instanceof StringNode string) {
        return string.value();
      } else if (node instanceof NumberNode number) {
        return number.literalValue();
      } else if (node instanceof BooleanNode bool) {
        return bool.literalValue();
      } else if (node instanceof NullNode) {
        return "null";
      } else if (node instanceof StringInterpolationNode interpolation) {
        return "\"" + list(interpolation.elements()).stream()
            .map(part -> part instanceof StringNode s && !(part instanceof QuotedStringNode) ? s.value() : "$(" + print(part, indent) + ")")
            .collect(Collectors.joining()) + "\"";
      } else if (node instanceof NameIdentifier name) {
        return name.name();
      } else if (node instanceof VariableReferenceNode variable) {
        return variable.variable().name();
      } else if (node instanceof FunctionCallNode call) {
        return call(call, indent);
      } else if (node instanceof FunctionNode function) {
        return "(" + list(function.params().paramList()).stream().map(p -> parameter((FunctionParameter) p, indent))
            .collect(Collectors.joining(", ")) + ")"
            + (function.returnType().isDefined() ? ": " + print(function.returnType().get(), indent) : "")
            + " -> " + print(function.body(), indent);
      } else if (node instanceof BinaryOpNode op) {
        return binary(op, indent);
      } else if (node instanceof NullSafeNode nullSafe) {
        return print(nullSafe.selector(), indent);
      } else if (node instanceof ExistsSelectorNode exists) {
        return operand(exists.selectable(), indent) + "?";
      } else if (node instanceof AndNode and) {
        return operand(and.lhs(), indent) + " and " + operand(and.rhs(), indent);
      } else if (node instanceof DefaultNode defaultNode) {
        return operand(defaultNode.lhs(), indent) + " default " + operand(defaultNode.rhs(), indent);
      } else if (node instanceof IfNode ifNode) {
        return "if (" + print(ifNode.condition(), indent) + ") " + print(ifNode.ifExpr(), indent) + " else "
            + print(ifNode.elseExpr(), indent);
      } else if (node instanceof DoBlockNode doBlock) {
        String inner = indent + INDENT;
        return "do {\n" + directives(doBlock.header().directives(), inner) + "\n" + inner + "---\n" + inner
            + print(doBlock.body(), inner) + "\n" + indent + "}";
      }
      return type(node, indent);
    }

    private String type(AstNode node, String indent) {
      String text;
      if (node instanceof TypeReferenceNode reference) {
        text = reference.variable().name() + (reference.typeArguments().isDefined()
            ? "<" + join(list(reference.typeArguments().get()), ", ", indent) + ">" : "");
      } else if (node instanceof ObjectTypeNode object) {
        String open = "{" + (object.ordered() ? "-" : "") + (object.close() ? "|" : "");
        String close = (object.close() ? "|" : "") + (object.ordered() ? "-" : "") + "}";
        text = block(open, list(object.properties()), close, indent, ",");
      } else if (node instanceof KeyValueTypeNode property) {
        text = print(property.key(), indent) + (property.repeated() ? "*" : "") + (property.optional() ? "?" : "") + ": "
            + print(property.value(), indent);
      } else if (node instanceof KeyTypeNode key) {
        text = print(key.name(), indent);
      } else if (node instanceof NameTypeNode name) {
        text = name.value().isEmpty() ? "_" : key(name.value().get());
      } else if (node instanceof LiteralTypeNode literal) {
        text = print(literal.value(), indent);
      } else if (node instanceof UnionTypeNode union) {
        text = list(union.of()).stream().map(t -> member(t, indent)).collect(Collectors.joining(" | "));
      } else if (node instanceof IntersectionTypeNode intersection) {
        text = list(intersection.of()).stream().map(t -> member(t, indent)).collect(Collectors.joining(" & "));
      } else if (node instanceof TypeSelectorNode selector) {
        text = member(selector.weaveTypeNode(), indent) + "." + print(selector.selector(), indent);
      } else {
        throw new IllegalArgumentException("The code generator can not print " + node.getClass().getName());
      }
      if (node instanceof WeaveTypeNodeWithSchema withSchema && withSchema.asSchema().isDefined()) {
        text += " " + schema(withSchema.asSchema().get(), indent);
      }
      return text;
    }

    private String schema(SchemaNode schema, String indent) {
      return "{" + list(schema.properties()).stream()
          .map(p -> {
            var property = (org.mule.weave.v2.parser.ast.structure.schema.SchemaPropertyNode) p;
            return print(property.name(), indent) + ": " + print(property.value(), indent);
          })
          .collect(Collectors.joining(", ")) + "}";
    }

    private String directive(DirectiveNode directive, String indent) {
      if (directive instanceof VersionDirective version) {
        return "%dw " + version.major().v() + "." + version.minor().v();
      } else if (directive instanceof ImportDirective importDirective) {
        String module = imported(importDirective.importedModule());
        List<AstNode> elements = list(importDirective.subElements().elements());
        return elements.isEmpty() ? "import " + module
            : "import " + elements.stream().map(e -> imported((ImportedElement) e)).collect(Collectors.joining(", ")) + " from " + module;
      } else if (directive instanceof VarDirective var) {
        return annotationLines(var, indent) + scope(var.scope()) + "var " + var.variable().name()
            + (var.wtype().isDefined() ? ": " + print(var.wtype().get(), indent) : "") + " = " + print(var.value(), indent);
      } else if (directive instanceof TypeDirective type) {
        return annotationLines(type, indent) + scope(type.scope()) + "type " + type.variable().name()
            + (type.typeParametersListNode().isDefined() ? print(type.typeParametersListNode().get(), indent) : "")
            + " = " + print(type.typeExpression(), indent);
      } else if (directive instanceof FunctionDirectiveNode function && function.literal() instanceof FunctionNode literal) {
        String lambda = print(literal, indent);
        int arrow = lambda.indexOf(" -> ");
        return annotationLines(function, indent) + scope(function.scope()) + "fun " + function.variable().name()
            + lambda.substring(0, arrow) + " =" + lambda.substring(arrow + 3);
      }
      throw new IllegalArgumentException("The code generator can not print " + directive.getClass().getName());
    }

    private static String scope(org.mule.weave.v2.parser.ast.header.directives.ScopeNode scope) {
      return scope == null || "public".equals(scope.scope()) ? "" : scope.scope() + " ";
    }

    private static String imported(ImportedElement element) {
      return element.elementName().name() + (element.alias().isDefined() ? " as " + element.alias().get().name() : "");
    }

    private String directives(Seq<?> directives, String indent) {
      String separator = settings.newLineBetweenFunctions() ? "\n\n" : "\n";
      StringBuilder text = new StringBuilder();
      AstNode previous = null;
      for (Object o : JavaConverters.seqAsJavaList(directives)) {
        AstNode directive = (AstNode) o;
        if (previous != null) {
          boolean header = previous instanceof VersionDirective || previous instanceof ImportDirective;
          text.append(header && (directive instanceof ImportDirective) ? "\n" : separator);
        }
        text.append(indent).append(print(directive, indent));
        previous = directive;
      }
      return text.toString();
    }

    private String call(FunctionCallNode call, String indent) {
      List<AstNode> args = list(call.args().args());
      if (settings.infixChar() == InfixOptions.KEEP_ && args.size() == 2
          && ((BaseAstNode) call).isAnnotatedWith(InfixNotationFunctionCallAnnotation.class)) {
        return operand(args.get(0), indent) + " " + print(call.function(), indent) + " " + operand(args.get(1), indent);
      }
      String function = call.function() instanceof VariableReferenceNode ? print(call.function(), indent) : operand(call.function(), indent);
      String types = call.typeParameters().isDefined() ? "<" + join(list(call.typeParameters().get().typeParameters()), ", ", indent) + ">" : "";
      return function + types + "(" + join(args, ", ", indent) + ")";
    }

    private String parameter(FunctionParameter parameter, String indent) {
      return annotationsInline(parameter, indent) + parameter.variable().name()
          + (parameter.wtype().isDefined() ? ": " + print(parameter.wtype().get(), indent) : "")
          + (parameter.defaultValue().isDefined() ? " = " + print(parameter.defaultValue().get(), indent) : "");
    }

    private String binary(BinaryOpNode op, String indent) {
      String lhs = operand(op.lhs(), indent);
      if (op.binaryOpId() == AsOpId$.MODULE$ || op.binaryOpId() == IsOpId$.MODULE$ || op.binaryOpId() == EqOpId$.MODULE$) {
        return lhs + " " + op.binaryOpId().name() + " " + operand(op.rhs(), indent);
      } else if (op.binaryOpId() == DynamicSelectorOpId$.MODULE$) {
        return lhs + "[" + print(op.rhs(), indent) + "]";
      }
      return lhs + op.binaryOpId().name() + print(op.rhs(), indent);
    }

    /** An operand in parentheses unless it binds tighter than any operator. */
    private String operand(AstNode node, String indent) {
      String text = print(node, indent);
      boolean simple = node instanceof VariableReferenceNode || node instanceof NullSafeNode || node instanceof StringNode
          || node instanceof NumberNode || node instanceof BooleanNode || node instanceof NullNode || node instanceof ObjectNode
          || node instanceof ArrayNode || node instanceof TypeReferenceNode || node instanceof ExistsSelectorNode
          || node instanceof StringInterpolationNode || node instanceof LiteralTypeNode || node instanceof ObjectTypeNode
          || (node instanceof FunctionCallNode call && !((BaseAstNode) call).isAnnotatedWith(InfixNotationFunctionCallAnnotation.class))
          || (node instanceof BinaryOpNode op && op.binaryOpId() != AsOpId$.MODULE$ && op.binaryOpId() != IsOpId$.MODULE$
              && op.binaryOpId() != EqOpId$.MODULE$);
      return simple || text.startsWith("(") ? text : "(" + text + ")";
    }

    private String member(AstNode type, String indent) {
      String text = print(type, indent);
      boolean compound = type instanceof UnionTypeNode || type instanceof IntersectionTypeNode;
      return compound && !text.startsWith("(") ? "(" + text + ")" : text;
    }

    private String annotationLines(AnnotationCapableNode node, String indent) {
      return list(node.codeAnnotations()).stream().map(a -> annotation((AnnotationNode) a, indent) + "\n" + indent)
          .collect(Collectors.joining());
    }

    /** Annotations written before an expression or a type; directives write theirs on lines of their own. */
    private String annotationsInline(AstNode node, String indent) {
      if (!(node instanceof AnnotationCapableNode capable) || node instanceof DirectiveNode) {
        return "";
      }
      return list(capable.codeAnnotations()).stream().map(a -> annotation((AnnotationNode) a, indent) + " ")
          .collect(Collectors.joining());
    }

    private String annotation(AnnotationNode annotation, String indent) {
      String args = annotation.args().isDefined()
          ? "(" + list(annotation.args().get().args()).stream()
              .map(a -> ((AnnotationArgumentNode) a).name().name() + " = " + print(((AnnotationArgumentNode) a).value(), indent))
              .collect(Collectors.joining(", ")) + ")"
          : "";
      return "@" + annotation.name().name() + args;
    }

    private String block(String open, List<AstNode> elements, String close, String indent, String separator) {
      if (elements.isEmpty()) {
        return open + close;
      }
      String inner = indent + INDENT;
      if (settings.compactObjects()) {
        return open + " " + join(elements, separator + " ", inner) + " " + close;
      }
      return open + "\n" + elements.stream().map(e -> inner + print(e, inner)).collect(Collectors.joining(separator + "\n")) + "\n"
          + indent + close;
    }

    private String join(List<AstNode> nodes, String separator, String indent) {
      return nodes.stream().map(n -> print(n, indent)).collect(Collectors.joining(separator));
    }

    private static String key(String name) {
      return NameIdentifierHelper.isValidIdentifier(name) ? name : "\"" + name + "\"";
    }

    @SuppressWarnings("unchecked")
    private static List<AstNode> list(Seq<?> seq) {
      return (List<AstNode>) (List<?>) JavaConverters.seqAsJavaList(seq);
    }
  }
}
