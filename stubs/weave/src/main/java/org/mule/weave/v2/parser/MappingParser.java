/*
 * Stand-in for the DataWeave parser entry point. parse reads a script with the shared evaluator's reader
 * (com.garletia.connectivity.standin.el.Expression) and gives its document AST: the output directive with its writer
 * options (string values), names as variable references, selections as value-selector operations, calls and operators
 * as function calls, conditions, arrays, objects and literals. A form the reader does not know is a failed phase
 * result with its message.
 */
package org.mule.weave.v2.parser;

import java.util.ArrayList;
import java.util.List;

import com.garletia.connectivity.standin.el.Expression;

import org.mule.runtime.api.el.ExpressionExecutionException;
import org.mule.weave.v2.grammar.ValueSelectorOpId$;
import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.conditional.IfNode;
import org.mule.weave.v2.parser.ast.functions.FunctionCallNode;
import org.mule.weave.v2.parser.ast.functions.FunctionCallParametersNode;
import org.mule.weave.v2.parser.ast.header.HeaderNode;
import org.mule.weave.v2.parser.ast.header.directives.ContentType;
import org.mule.weave.v2.parser.ast.header.directives.DirectiveOption;
import org.mule.weave.v2.parser.ast.header.directives.DirectiveOptionName;
import org.mule.weave.v2.parser.ast.header.directives.OutputDirective;
import org.mule.weave.v2.parser.ast.operators.BinaryOpNode;
import org.mule.weave.v2.parser.ast.structure.ArrayNode;
import org.mule.weave.v2.parser.ast.structure.BooleanNode;
import org.mule.weave.v2.parser.ast.structure.DocumentNode;
import org.mule.weave.v2.parser.ast.structure.KeyNode;
import org.mule.weave.v2.parser.ast.structure.KeyValuePairNode;
import org.mule.weave.v2.parser.ast.structure.NameNode;
import org.mule.weave.v2.parser.ast.structure.NullNode;
import org.mule.weave.v2.parser.ast.structure.NumberNode;
import org.mule.weave.v2.parser.ast.structure.ObjectNode;
import org.mule.weave.v2.parser.ast.structure.StringNode;
import org.mule.weave.v2.parser.ast.variables.VariableReferenceNode;
import org.mule.weave.v2.parser.phase.ParsingContext;
import org.mule.weave.v2.parser.phase.ParsingResult;
import org.mule.weave.v2.parser.phase.PhaseResult;
import org.mule.weave.v2.sdk.WeaveResource;

import scala.Option;
import scala.collection.JavaConverters;
import scala.collection.Seq;

/**
 * Builds the document AST from the shared evaluator's tree rather than from DataWeave grammar:
 * parse turns the reader's output mime type and options into at most one output directive, then
 * node maps the body bottom-up, operands first, onto the matching AST nodes.
 */
public final class MappingParser {

  /** The phase that parses a mapping into its document AST. */
  public static final class ParsingPhase {
    private ParsingPhase() {}
  }

  private static final ParsingPhase PARSING_PHASE = new ParsingPhase();

  private MappingParser() {}

  public static ParsingPhase parsingPhase() {
    return PARSING_PHASE;
  }

  /**
   * The phase and context arguments are ignored by this stub, while the DataWeave parser runs the
   * given phase and reports its messages into the context.
   */
  public static PhaseResult<ParsingResult<DocumentNode>> parse(ParsingPhase phase, WeaveResource resource,
                                                               ParsingContext context) {
    try {
      Expression expression = Expression.parse(resource.content());
      List<DirectiveOption> options = new ArrayList<>();
      expression.outputOptions().forEach((name, value) -> options.add(new DirectiveOption(new DirectiveOptionName(name),
                                                                                          new StringNode(value, seq(List.of())))));
      List<OutputDirective> directives = expression.outputMimeType()
          .map(mime -> List.of(new OutputDirective(Option.apply(new ContentType(mime)),
                                                   options.isEmpty() ? Option.empty() : Option.apply(seq(options)), seq(List.of()))))
          .orElse(List.of());
      DocumentNode document = new DocumentNode(new HeaderNode(seq(directives)), node(expression.body()));
      return new PhaseResult<>(new ParsingResult<>(document), List.of());
    } catch (ExpressionExecutionException e) {
      return PhaseResult.failure(e.getMessage());
    }
  }

  private static AstNode node(Expression.Node node) {
    List<AstNode> operands = node.operands().stream().map(MappingParser::node).toList();
    Object value = node.value();
    switch (node.kind()) {
      case "name":
        return VariableReferenceNode.apply((String) value);
      case "select":
        return new BinaryOpNode(ValueSelectorOpId$.MODULE$, operands.get(0),
                                new NameNode(new StringNode((String) value, seq(List.of())), Option.empty(), seq(List.of())),
                                seq(List.of()));
      case "call":
        return new FunctionCallNode(VariableReferenceNode.apply((String) value), new FunctionCallParametersNode(seq(operands)),
                                    Option.empty(), seq(List.of()));
      case "if":
        return new IfNode(operands.get(1), operands.get(0), operands.get(2), seq(List.of()));
      case "array":
        return new ArrayNode(seq(operands), seq(List.of()));
      case "object":
        List<AstNode> pairs = new ArrayList<>();
        List<?> keys = (List<?>) value;
        for (int i = 0; i < keys.size(); i++) {
          pairs.add(new KeyValuePairNode(new KeyNode(new StringNode((String) keys.get(i), seq(List.of())), Option.empty(),
                                                     Option.empty(), seq(List.of())), operands.get(i), Option.empty()));
        }
        return new ObjectNode(seq(pairs), seq(List.of()));
      default:
        return value == null ? new NullNode(seq(List.of()))
            : value instanceof Boolean ? new BooleanNode(value.toString(), seq(List.of()))
            : value instanceof Number ? new NumberNode(Expression.text(value), seq(List.of()))
            : new StringNode(String.valueOf(value), seq(List.of()));
    }
  }

  private static <T> Seq<T> seq(List<T> elements) {
    return JavaConverters.asScalaBuffer(elements).toList();
  }
}
