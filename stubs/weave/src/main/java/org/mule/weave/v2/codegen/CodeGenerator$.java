/*
 * Stand-in for the DataWeave code generator: prints an AST (a module, a script or any node) as
 * DataWeave source text. Operands that are not atoms are put between parentheses, so the text
 * reads back with the structure of the AST whatever the operator precedence.
 */
package org.mule.weave.v2.codegen;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.mule.weave.v2.grammar.BinaryOpIdentifier;
import org.mule.weave.v2.grammar.DynamicSelectorOpId$;
import org.mule.weave.v2.grammar.ObjectKeyValueSelectorOpId$;
import org.mule.weave.v2.grammar.SchemaValueSelectorOpId$;
import org.mule.weave.v2.grammar.ValueSelectorOpId$;
import org.mule.weave.v2.parser.annotation.EnclosedMarkAnnotation;
import org.mule.weave.v2.parser.annotation.InfixNotationFunctionCallAnnotation;
import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.ExpressionAstNode;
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
import org.mule.weave.v2.parser.ast.header.directives.DirectiveOption;
import org.mule.weave.v2.parser.ast.header.directives.ImportDirective;
import org.mule.weave.v2.parser.ast.header.directives.ImportedElement;
import org.mule.weave.v2.parser.ast.header.directives.OutputDirective;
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
import org.mule.weave.v2.parser.ast.structure.schema.SchemaPropertyNode;
import org.mule.weave.v2.parser.ast.types.IntersectionTypeNode;
import org.mule.weave.v2.parser.ast.types.KeyTypeNode;
import org.mule.weave.v2.parser.ast.types.KeyValueTypeNode;
import org.mule.weave.v2.parser.ast.types.LiteralTypeNode;
import org.mule.weave.v2.parser.ast.types.NameTypeNode;
import org.mule.weave.v2.parser.ast.types.ObjectTypeNode;
import org.mule.weave.v2.parser.ast.types.TypeParametersApplicationListNode;
import org.mule.weave.v2.parser.ast.types.TypeReferenceNode;
import org.mule.weave.v2.parser.ast.types.TypeSelectorNode;
import org.mule.weave.v2.parser.ast.types.UnionTypeNode;
import org.mule.weave.v2.parser.ast.types.WeaveTypeNode;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.parser.ast.variables.VariableReferenceNode;

import org.mule.weave.v2.utils.StringEscapeHelper;

import scala.Option;
import scala.collection.JavaConverters;
import scala.collection.Seq;

/**
 * Turns an AST node into DataWeave source text in one pass. generate creates a Printer, which
 * appends to a single StringBuilder as it walks the tree. print writes any inline annotations,
 * then adds outer parentheses if the node carries EnclosedMarkAnnotation. printNode then picks the
 * output form by the node's class, and a class it does not match throws IllegalArgumentException.
 * The indent counter is shared by block, do blocks and annotation lines, so each of its increments
 * is matched by a decrement. A "%dw 2.0" line is put first only when the node is a ModuleNode,
 * alwaysInsertVersion is set and none of its directives is a VersionDirective.
 */
public final class CodeGenerator$ {

  public static final CodeGenerator$ MODULE$ = new CodeGenerator$();

  /** Words that are written between quotes when they stand as a key or a selected name. */
  private static final Set<String> KEYWORDS = Set.of("and", "as", "case", "default", "do", "else", "false", "fun",
                                                     "if", "import", "is", "match", "not", "null", "or", "output",
                                                     "true", "type", "unless", "update", "using", "var");

  private CodeGenerator$() {
  }

  public String generate(AstNode node, CodeGeneratorSettings settings) {
    Printer printer = new Printer(settings);
    if (node instanceof ModuleNode module && settings.alwaysInsertVersion()
        && module.directives().forall(d -> !(d instanceof VersionDirective))) {
      printer.out.append("%dw 2.0\n");
    }
    printer.print(node);
    return printer.out.toString();
  }

  private static final class Printer {

    private final CodeGeneratorSettings settings;
    private final StringBuilder out = new StringBuilder();
    private int indent;

    private Printer(CodeGeneratorSettings settings) {
      this.settings = settings;
    }

    private void print(AstNode node) {
      if (node instanceof ExpressionAstNode && node instanceof AnnotationCapableNode annotated) {
        annotationsInline(annotated.codeAnnotations());
      }
      if (node.isAnnotatedWith(EnclosedMarkAnnotation.class)) {
        out.append('(');
        printNode(node);
        out.append(')');
      } else {
        printNode(node);
      }
    }

    private void printNode(AstNode node) {
      if (node instanceof ModuleNode module) {
        directives(module.directives());
      } else if (node instanceof DocumentNode document) {
        directives(document.header().directives());
        out.append("---\n");
        print(document.root());
        out.append('\n');
      } else if (node instanceof DirectiveNode directive) {
        directive(directive);
      } else if (node instanceof ObjectNode object) {
        block("{", "}", list(object.elements()), this::print);
      } else if (node instanceof KeyValuePairNode pair) {
        keyValuePair(pair);
      } else if (node instanceof KeyNode key) {
        name(key.keyName());
      } else if (node instanceof ArrayNode array) {
        out.append('[');
        join(list(array.elements()), ", ", this::print);
        out.append(']');
      } else if (node instanceof StringNode string) {
        string(string);
      } else if (node instanceof NumberNode number) {
        out.append(number.literalValue());
      } else if (node instanceof BooleanNode bool) {
        out.append(bool.literalValue());
      } else if (node instanceof NullNode) {
        out.append("null");
      } else if (node instanceof StringInterpolationNode interpolation) {
        out.append('"');
        for (AstNode part : list(interpolation.elements())) {
          if (part instanceof StringNode literal) {
            out.append(literal instanceof QuotedStringNode ? literal.value() : escape(literal.value()));
          } else {
            out.append("$(");
            print(part);
            out.append(')');
          }
        }
        out.append('"');
      } else if (node instanceof VariableReferenceNode reference) {
        out.append(reference.variable().name());
      } else if (node instanceof NameIdentifier identifier) {
        out.append(identifier.name());
      } else if (node instanceof NameNode name) {
        name(name.keyName());
      } else if (node instanceof BinaryOpNode operation) {
        binaryOperation(operation);
      } else if (node instanceof NullSafeNode nullSafe) {
        print(nullSafe.selector());
      } else if (node instanceof ExistsSelectorNode exists) {
        operand(exists.selectable());
        out.append('?');
      } else if (node instanceof DefaultNode defaultNode) {
        infix(defaultNode.lhs(), "default", defaultNode.rhs());
      } else if (node instanceof AndNode and) {
        infix(and.lhs(), "and", and.rhs());
      } else if (node instanceof IfNode ifNode) {
        out.append("if (");
        print(ifNode.condition());
        out.append(") ");
        operand(ifNode.ifExpr());
        out.append(" else ");
        operand(ifNode.elseExpr());
      } else if (node instanceof DoBlockNode doBlock) {
        out.append("do {\n");
        indent++;
        for (DirectiveNode directive : list(doBlock.header().directives())) {
          newLine();
          directive(directive);
          out.append('\n');
        }
        newLine();
        out.append("---\n");
        newLine();
        print(doBlock.body());
        indent--;
        out.append('\n');
        newLine();
        out.append('}');
      } else if (node instanceof FunctionCallNode call) {
        functionCall(call);
      } else if (node instanceof FunctionNode function) {
        out.append('(');
        join(list(function.params().paramList()), ", ", this::parameter);
        out.append(')');
        if (settings.writeTypes() && function.returnType().isDefined()) {
          out.append(": ");
          print(function.returnType().get());
        }
        out.append(" -> ");
        print(function.body());
      } else if (node instanceof FunctionParameter parameter) {
        parameter(parameter);
      } else if (node instanceof HeaderNode header) {
        directives(header.directives());
      } else if (node instanceof AnnotationNode annotation) {
        annotation(annotation);
      } else if (node instanceof SchemaNode schema) {
        schema(schema);
      } else if (node instanceof TypeParametersApplicationListNode parameters) {
        out.append('<');
        join(list(parameters.nodes()), ", ", this::print);
        out.append('>');
      } else if (node instanceof WeaveTypeNode type) {
        type(type);
      } else {
        throw new IllegalArgumentException("Cannot write " + node.getClass().getSimpleName() + " as DataWeave");
      }
    }

    private void directives(Seq<DirectiveNode> directives) {
      List<DirectiveNode> all = list(directives);
      for (int i = 0; i < all.size(); i++) {
        if (i > 0 && settings.blankLineBetweenDirectives() && !(all.get(i) instanceof ImportDirective
            && all.get(i - 1) instanceof ImportDirective) && !(all.get(i - 1) instanceof VersionDirective)) {
          out.append('\n');
        }
        directive(all.get(i));
        out.append('\n');
      }
    }

    private void directive(DirectiveNode node) {
      if (node instanceof VersionDirective version) {
        out.append("%dw ").append(version.major().v()).append('.').append(version.minor().v());
      } else if (node instanceof ImportDirective importDirective) {
        out.append("import ");
        List<ImportedElement> elements = list(importDirective.subElements().elements());
        if (!elements.isEmpty()) {
          join(elements, ", ", this::importedElement);
          out.append(" from ");
        }
        importedElement(importDirective.importedModule());
      } else if (node instanceof VarDirective var) {
        annotationLines(var.codeAnnotations());
        scope(var.scope().keyword());
        out.append("var ").append(var.variable().name());
        if (settings.writeTypes() && var.wtype().isDefined()) {
          out.append(": ");
          print(var.wtype().get());
        }
        out.append(" = ");
        print(var.value());
      } else if (node instanceof TypeDirective type) {
        annotationLines(type.codeAnnotations());
        scope(type.scope().keyword());
        out.append("type ").append(type.variable().name());
        if (type.typeParametersListNode().isDefined()) {
          print(type.typeParametersListNode().get());
        }
        out.append(" = ");
        print(type.typeExpression());
      } else if (node instanceof OutputDirective output) {
        out.append("output");
        if (output.mime().isDefined()) {
          out.append(' ').append(output.mime().get().mime());
        }
        if (output.options().isDefined()) {
          join(list(output.options().get()), ",", this::directiveOption);
        }
      } else {
        throw new IllegalArgumentException("Cannot write " + node.getClass().getSimpleName() + " as DataWeave");
      }
    }

    private void directiveOption(DirectiveOption option) {
      out.append(' ').append(option.name().name()).append('=');
      print(option.value());
    }

    private void scope(String keyword) {
      if (!keyword.isEmpty()) {
        out.append(keyword).append(' ');
      }
    }

    private void importedElement(ImportedElement element) {
      out.append(element.elementName().name());
      if (element.alias().isDefined()) {
        out.append(" as ").append(element.alias().get().name());
      }
    }

    private void keyValuePair(KeyValuePairNode pair) {
      boolean conditional = pair.cond().isDefined();
      if (conditional) {
        out.append('(');
      }
      if (pair.key() instanceof KeyNode key) {
        annotationsInline(key.codeAnnotations());
      }
      print(pair.key());
      out.append(": ");
      print(pair.value());
      if (conditional) {
        out.append(") if (");
        print(pair.cond().get());
        out.append(')');
      }
    }

    private void binaryOperation(BinaryOpNode operation) {
      BinaryOpIdentifier op = operation.opId();
      if (op == ValueSelectorOpId$.MODULE$ || op == SchemaValueSelectorOpId$.MODULE$
          || op == ObjectKeyValueSelectorOpId$.MODULE$) {
        operand(operation.lhs());
        out.append(op.name());
        name(operation.rhs());
      } else if (op == DynamicSelectorOpId$.MODULE$) {
        operand(operation.lhs());
        out.append('[');
        print(operation.rhs());
        out.append(']');
      } else {
        infix(operation.lhs(), op.name(), operation.rhs());
      }
    }

    private void functionCall(FunctionCallNode call) {
      List<AstNode> args = list(call.args().args());
      if (args.size() == 2 && call.isAnnotatedWith(InfixNotationFunctionCallAnnotation.class)
          && settings.infixOptions() == InfixOptions.KEEP()) {
        operand(args.get(0));
        out.append(' ');
        print(call.function());
        out.append(' ');
        operand(args.get(1));
        return;
      }
      operand(call.function());
      if (call.typeParameters().isDefined()) {
        print(call.typeParameters().get());
      }
      out.append('(');
      join(args, ", ", this::print);
      out.append(')');
    }

    private void parameter(FunctionParameter parameter) {
      annotationsInline(parameter.codeAnnotations());
      out.append(parameter.variable().name());
      if (settings.writeTypes() && parameter.wtype().isDefined()) {
        out.append(": ");
        print(parameter.wtype().get());
      }
      if (parameter.defaultValue().isDefined()) {
        out.append(" = ");
        print(parameter.defaultValue().get());
      }
    }

    private void type(WeaveTypeNode node) {
      if (node instanceof AnnotationCapableNode annotated) {
        annotationsInline(annotated.codeAnnotations());
      }
      if (node instanceof TypeReferenceNode reference) {
        out.append(reference.variable().name());
        if (reference.typeArguments().isDefined()) {
          out.append('<');
          join(list(reference.typeArguments().get()), ", ", this::print);
          out.append('>');
        }
        schemas(reference.asSchema(), reference.asTypeSchema());
      } else if (node instanceof TypeSelectorNode selector) {
        typeOperand(selector.weaveTypeNode());
        out.append('.');
        name(selector.selector().keyName());
        schemas(selector.asSchema(), selector.asTypeSchema());
      } else if (node instanceof UnionTypeNode union) {
        join(list(union.of()), " | ", this::typeOperand);
        schemas(union.asSchema(), union.asTypeSchema());
      } else if (node instanceof IntersectionTypeNode intersection) {
        join(list(intersection.of()), " & ", this::typeOperand);
        schemas(intersection.asSchema(), intersection.asTypeSchema());
      } else if (node instanceof ObjectTypeNode object) {
        String open = "{" + (object.ordered() ? "-" : "") + (object.close() ? "|" : "");
        String close = (object.close() ? "|" : "") + (object.ordered() ? "-" : "") + "}";
        block(open, close, list(object.properties()), this::print);
        schemas(object.asSchema(), object.asTypeSchema());
      } else if (node instanceof KeyValueTypeNode field) {
        print(field.key());
        out.append(field.repeated() ? "*" : "").append(field.optional() ? "?" : "").append(": ");
        print(field.value());
      } else if (node instanceof KeyTypeNode key) {
        print(key.name());
      } else if (node instanceof NameTypeNode name) {
        if (name.value().isEmpty()) {
          out.append('_');
        } else {
          String value = name.value().get();
          out.append(isIdentifier(value) ? value : "\"" + value + "\"");
        }
      } else if (node instanceof LiteralTypeNode literal) {
        print(literal.value());
        schemas(literal.asSchema(), literal.asTypeSchema());
      } else {
        throw new IllegalArgumentException("Cannot write " + node.getClass().getSimpleName() + " as DataWeave");
      }
    }

    /** A member of a union or intersection: nested unions and intersections keep their grouping. */
    private void typeOperand(WeaveTypeNode type) {
      boolean group = (type instanceof UnionTypeNode || type instanceof IntersectionTypeNode)
          && !type.isAnnotatedWith(EnclosedMarkAnnotation.class);
      out.append(group ? "(" : "");
      print(type);
      out.append(group ? ")" : "");
    }

    private void schemas(Option<SchemaNode> schema, Option<SchemaNode> metadata) {
      if (schema.isDefined()) {
        out.append(' ');
        schema(schema.get());
      }
      if (metadata.isDefined()) {
        out.append(" <~ ");
        schema(metadata.get());
      }
    }

    private void schema(SchemaNode schema) {
      out.append('{');
      join(list(schema.properties()), ", ", this::schemaProperty);
      out.append('}');
    }

    private void schemaProperty(SchemaPropertyNode property) {
      name(property.name());
      out.append(": ");
      print(property.value());
    }

    private void annotationLines(Seq<AnnotationNode> annotations) {
      if (settings.writeAnnotations()) {
        for (AnnotationNode annotation : list(annotations)) {
          annotation(annotation);
          out.append('\n');
          newLine();
        }
      }
    }

    private void annotationsInline(Seq<AnnotationNode> annotations) {
      if (settings.writeAnnotations()) {
        for (AnnotationNode annotation : list(annotations)) {
          annotation(annotation);
          out.append(' ');
        }
      }
    }

    private void annotation(AnnotationNode annotation) {
      out.append('@').append(annotation.name().name());
      if (annotation.args().isDefined()) {
        out.append('(');
        join(list(annotation.args().get().args()), ", ", this::annotationArgument);
        out.append(')');
      }
    }

    private void annotationArgument(AnnotationArgumentNode argument) {
      out.append(argument.name().name()).append(" = ");
      print(argument.value());
    }

    /** A key or selected name: bare when it is a plain identifier, quoted otherwise. */
    private void name(AstNode node) {
      if (node instanceof QuotedStringNode quoted) {
        out.append('"').append(quoted.value()).append('"');
      } else if (node instanceof StringNode string) {
        out.append(isIdentifier(string.value()) ? string.value() : "\"" + escape(string.value()) + "\"");
      } else if (node instanceof NameNode name) {
        name(name.keyName());
      } else if (node instanceof VariableReferenceNode reference) {
        out.append(reference.variable().name());
      } else {
        out.append('(');
        print(node);
        out.append(')');
      }
    }

    private void string(StringNode string) {
      out.append('"').append(string instanceof QuotedStringNode ? string.value() : escape(string.value())).append('"');
    }

    private void infix(AstNode lhs, String operator, AstNode rhs) {
      operand(lhs);
      out.append(' ').append(operator).append(' ');
      operand(rhs);
    }

    /** Writes an operand, between parentheses unless it is an atom. */
    private void operand(AstNode node) {
      boolean atom = node instanceof VariableReferenceNode || node instanceof NameIdentifier || node instanceof StringNode || node instanceof NumberNode
          || node instanceof BooleanNode || node instanceof NullNode || node instanceof ObjectNode
          || node instanceof ArrayNode || node instanceof StringInterpolationNode || node instanceof WeaveTypeNode
          || node.isAnnotatedWith(EnclosedMarkAnnotation.class)
          || (node instanceof NullSafeNode nullSafe && isSelection(nullSafe.selector())) || isSelection(node)
          || (node instanceof FunctionCallNode call && !call.isAnnotatedWith(InfixNotationFunctionCallAnnotation.class));
      out.append(atom ? "" : "(");
      print(node);
      out.append(atom ? "" : ")");
    }

    private static boolean isSelection(AstNode node) {
      return node instanceof BinaryOpNode operation
          && (operation.opId() == ValueSelectorOpId$.MODULE$ || operation.opId() == SchemaValueSelectorOpId$.MODULE$
              || operation.opId() == ObjectKeyValueSelectorOpId$.MODULE$
              || operation.opId() == DynamicSelectorOpId$.MODULE$);
    }

    /** Elements between the given brackets, one per line (or on one line when so set). */
    private <T> void block(String open, String close, List<T> elements, Consumer<T> printElement) {
      out.append(open);
      if (elements.isEmpty()) {
        out.append(close);
        return;
      }
      if (settings.singleLine()) {
        out.append(' ');
        join(elements, ", ", printElement);
        out.append(' ').append(close);
        return;
      }
      indent++;
      for (int i = 0; i < elements.size(); i++) {
        out.append('\n');
        newLine();
        printElement.accept(elements.get(i));
        out.append(i < elements.size() - 1 ? "," : "");
      }
      indent--;
      out.append('\n');
      newLine();
      out.append(close);
    }

    private <T> void join(List<T> elements, String separator, Consumer<T> printElement) {
      for (int i = 0; i < elements.size(); i++) {
        out.append(i > 0 ? separator : "");
        printElement.accept(elements.get(i));
      }
    }

    private void newLine() {
      out.append("  ".repeat(indent));
    }

    private static <T> List<T> list(Seq<T> seq) {
      return JavaConverters.seqAsJavaList(seq);
    }

    private static boolean isIdentifier(String text) {
      return text.matches("[A-Za-z_][A-Za-z0-9_]*") && !KEYWORDS.contains(text);
    }

    private static String escape(String text) {
      return StringEscapeHelper.escapeString(text);
    }
  }
}
