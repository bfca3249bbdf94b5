/*
 * Parses DataWeave expressions, optionally wrapped as "#[...]" and prefixed "dw:", into a syntax
 * tree and answers questions about it: whether a named variable is referenced, which field names
 * are selected from that variable after a given path, and which output media type the script
 * declares. Each public method sends its script through parseDWScript, which runs sanitize first.
 * A script that fails to parse yields false, an empty array or an empty Optional. sanitize throws
 * when "#[" has no closing "]". All methods are static and share no mutable state.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.dw;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.generic.Argument;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.ws.rs.core.MediaType;

import org.mule.runtime.api.el.ExpressionExecutionException;
import org.mule.runtime.api.i18n.I18nMessageFactory;
import org.mule.weave.v2.grammar.DynamicSelectorOpId$;
import org.mule.weave.v2.grammar.ObjectKeyValueSelectorOpId$;
import org.mule.weave.v2.grammar.ValueSelectorOpId$;
import org.mule.weave.v2.parser.MappingParser;
import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.AstNodeHelper;
import org.mule.weave.v2.parser.ast.header.directives.ContentType;
import org.mule.weave.v2.parser.ast.header.directives.OutputDirective;
import org.mule.weave.v2.parser.ast.operators.BinaryOpNode;
import org.mule.weave.v2.parser.ast.structure.DocumentNode;
import org.mule.weave.v2.parser.ast.structure.NameNode;
import org.mule.weave.v2.parser.ast.structure.StringNode;
import org.mule.weave.v2.parser.ast.variables.VariableReferenceNode;
import org.mule.weave.v2.parser.phase.ParsingResult;
import org.mule.weave.v2.parser.phase.PhaseResult;
import org.mule.weave.v2.sdk.ParsingContextFactory;
import org.mule.weave.v2.sdk.WeaveResource;

import scala.Option;
import scala.collection.JavaConverters;
import scala.collection.Seq;

public class DataWeaveExpressionParser
{

    /**
     * Wrapper and prefix that sanitize removes before parsing; DW_PREFIX_LENGTH is 3, the length
     * of "dw:".
     */
    private static final String DEFAULT_EXPRESSION_PREFIX = "#[";
    private static final String DEFAULT_EXPRESSION_POSTFIX = "]";

    private static final String DW_PREFIX = "dw";
    private static final String PREFIX_EXPR_SEPARATOR = ":";
    private static final int DW_PREFIX_LENGTH = (DW_PREFIX + PREFIX_EXPR_SEPARATOR).length();

    public static boolean isBodyBindingUsed(Argument argument)
    {
        // Delegates to isBindingUsed with the argument's expression text and the variable name
        // that ParameterType.BODY supplies.
        return isBindingUsed(argument.getValue().getValue(), ParameterType.BODY.getBinding());
    }

    public static boolean isBindingUsed(String script, String variableName)
    {
        // Collects every variable reference anywhere in the parsed tree and returns true if any
        // has the given name. For "payload.id" with variableName "payload", the reference to
        // payload matches and the result is true.
        PhaseResult<ParsingResult<DocumentNode>> parse = parseDWScript(script);
        if (parse.hasResult())
        {
            DocumentNode documentNode = parse.getResult().astNode();
            Seq<VariableReferenceNode> binaryOpNodeSeq = AstNodeHelper.collectChildrenWith(documentNode, VariableReferenceNode.class);

            Collection<VariableReferenceNode> binaryOpNodes = JavaConverters.asJavaCollection(binaryOpNodeSeq);

            return binaryOpNodes.stream()
                    .anyMatch(n -> n.variable().name().equals(variableName));

        }
        return false;
    }

    public static String[] selectionsFromBinding(String script, String variableName)
    {
        // With no path, only selections made directly on the variable count. For "payload.a.b" and
        // "payload" the result is ["a"], because "b" is selected from payload.a and not from
        // payload.
        return selectionsFromBinding(script, variableName, Collections.emptyList());
    }

    public static String[] selectionsFromBinding(String script, String variableName, List<String> selections)
    {
        // Returns the names selected right after the given path from variableName, one entry per
        // matching selector in the order the parser collects them. Tracing "payload.a.b" with
        // selections ["a"]: the tree holds (payload.a) and ((payload.a).b). The first is rejected
        // because its left side is the variable while a selection is still expected. The second
        // matches, so the result is ["b"]. Unparseable scripts give an empty array.
        PhaseResult<ParsingResult<DocumentNode>> parse = parseDWScript(script);
        if (parse.hasResult())
        {
            DocumentNode documentNode = parse.getResult().astNode();
            Seq<BinaryOpNode> binaryOpNodeSeq = AstNodeHelper.collectChildrenWith(documentNode, BinaryOpNode.class);

            Collection<BinaryOpNode> binaryOpNodes = JavaConverters.asJavaCollection(binaryOpNodeSeq);

            return binaryOpNodes.stream()
                    .filter(binaryOpNode -> isCorrectBinaryExpression(variableName, binaryOpNode, selections))
                    .map(binaryOpNode ->
                    {
                        // The filter has already required the right side to be a name or a string
                        // node. A name contributes its key only when that key is a literal string;
                        // a string node contributes its value directly.
                        if (binaryOpNode.rhs() instanceof NameNode)
                        {
                            AstNode astNode = ((NameNode) binaryOpNode.rhs()).keyName();
                            if (astNode instanceof StringNode)
                            {
                                return ((StringNode) astNode).value();
                            }
                        }
                        else if (binaryOpNode.rhs() instanceof StringNode)
                        {
                            return ((StringNode) binaryOpNode.rhs()).value();
                        }
                        // Reached when the right side is a name whose key is not a string node.
                        throw new IllegalArgumentException("Script: `" + script + "` produced an invalid script. This is a bug.");
                    })
                    .toArray(String[]::new);
        }
        return new String[0];
    }

    // Walks the selector chain backwards, matching each preceding selection until the variable reference is reached
    private static boolean isCorrectBinaryExpression(String variableName, BinaryOpNode selectionExpression, List<String> selections)
    {
        // A node qualifies only when it is a selector whose right side is a name or a string. With
        // no selections left, its left side must reference variableName itself. Otherwise its left
        // side must be another selector whose right side equals the last remaining selection, and
        // the check recurses on that inner selector without that selection. Every other shape
        // returns false.
        boolean isSelector = isSelectorOperation(selectionExpression);
        if (isSelector && (selectionExpression.rhs() instanceof NameNode || selectionExpression.rhs() instanceof StringNode))
        {
            AstNode selectionLhs = selectionExpression.lhs();
            if (selections.isEmpty())
            {
                if (selectionLhs instanceof VariableReferenceNode)
                {
                    return ((VariableReferenceNode) selectionLhs).variable().name().equals(variableName);
                }
            }
            else
            {
                if (selectionLhs instanceof BinaryOpNode)
                {
                    // The path is consumed from its end because the outermost selector is examined
                    // first. For "payload.a.b.c" with ["a","b"], the inner selector must select
                    // "b", the next one in must select "a", and then the variable must follow,
                    // giving "c".
                    List<String> missingSelections = selections.subList(0, selections.size() - 1);
                    String currentSelection = selections.get(selections.size() - 1);

                    AstNode previousSelection = ((BinaryOpNode) selectionLhs).rhs();
                    if (previousSelection instanceof NameNode)
                    {
                        AstNode previousSelectionName = ((NameNode) previousSelection).keyName();
                        if (previousSelectionName instanceof StringNode)
                        {
                            if (((StringNode) previousSelectionName).value().equals(currentSelection))
                            {
                                return isCorrectBinaryExpression(variableName, (BinaryOpNode) selectionLhs, missingSelections);
                            }
                            else
                            {
                                return false;
                            }
                        }
                    }
                    else if (previousSelection instanceof StringNode)
                    {
                        if ((((StringNode) previousSelection).value()).equals(currentSelection))
                        {
                            return isCorrectBinaryExpression(variableName, (BinaryOpNode) selectionLhs, missingSelections);
                        }
                        else
                        {
                            return false;
                        }
                    }
                }
            }
        }
        return false;
    }

    private static PhaseResult<ParsingResult<DocumentNode>> parseDWScript(String script)
    {
        String sanitizedScript = sanitize(script);
        // Runs MappingParser's parsing phase on the sanitized text as an anonymous resource, with
        // a new parsing context for each call.
        return MappingParser.parse(MappingParser.parsingPhase(), WeaveResource.anonymous(sanitizedScript), ParsingContextFactory.createParsingContext());
    }

    private static boolean isSelectorOperation(BinaryOpNode binaryOpNode)
    {
        // Value selection, dynamic selection and key-value selection count as selectors; any other
        // binary operator is skipped by the path matching.
        return binaryOpNode.opId().equals(ValueSelectorOpId$.MODULE$) ||
                binaryOpNode.opId().equals(DynamicSelectorOpId$.MODULE$) ||
                binaryOpNode.opId().equals(ObjectKeyValueSelectorOpId$.MODULE$);
    }

    // Strips the "#[...]" wrapper and a leading "dw:" prefix from the expression
    private static String sanitize(String expression)
    {
        // Trimming first lets a wrapper that follows leading or trailing whitespace still be
        // detected.
        expression = expression.trim();
        String sanitizedExpression;
        if (expression.startsWith(DEFAULT_EXPRESSION_PREFIX))
        {
            // "#[payload]" becomes "payload"; "#[payload" with no closing bracket is rejected here
            // instead of being parsed as written.
            if (expression.endsWith(DEFAULT_EXPRESSION_POSTFIX))
            {
                sanitizedExpression = expression.substring(DEFAULT_EXPRESSION_PREFIX.length(), expression.length() - DEFAULT_EXPRESSION_POSTFIX.length());
            }
            else
            {
                throw new ExpressionExecutionException(I18nMessageFactory.createStaticMessage(String.format("Unbalanced brackets in expression '%s'", expression)));
            }
        }
        else
        {
            sanitizedExpression = expression;
        }

        // The "dw:" prefix is removed unless the next character is also a colon, so "dw:payload"
        // becomes "payload" while text starting "dw::" is kept unchanged.
        if (sanitizedExpression.startsWith(DW_PREFIX + PREFIX_EXPR_SEPARATOR) &&
                !sanitizedExpression.substring(DW_PREFIX_LENGTH, DW_PREFIX_LENGTH + 1).equals(PREFIX_EXPR_SEPARATOR))
        {
            sanitizedExpression = sanitizedExpression.substring(DW_PREFIX_LENGTH);
        }

        return sanitizedExpression;
    }

    public static Optional<MediaType> getOutputMediaType(String script)
    {
        // Returns the media type of the first output directive that names a mime type, or empty
        // when none does or the script does not parse.
        PhaseResult<ParsingResult<DocumentNode>> parse = parseDWScript(script);
        if (parse.hasResult())
        {
            DocumentNode documentNode = parse.getResult().astNode();
            Seq<OutputDirective> outputDirectiveSeq = AstNodeHelper.collectChildrenWith(documentNode, OutputDirective.class);

            Collection<OutputDirective> outputDirectiveNodes = JavaConverters.asJavaCollection(outputDirectiveSeq);

            return outputDirectiveNodes
                    .stream()
                    .map(outputDirective ->
                    {
                        Option<ContentType> mime = outputDirective.mime();
                        if (mime.isDefined())
                        {
                            // MediaType.valueOf parses the directive's mime text into type and
                            // subtype.
                            MediaType mediaType = MediaType.valueOf(mime.get().mime());

                            if (outputDirective.options().isDefined())
                            {
                                // Options whose value is a string literal become media type
                                // parameters and all other options are dropped; an encoding option
                                // of "UTF-8" on application/json yields
                                // application/json;encoding=UTF-8.
                                Map<String, String> params = new HashMap<>();

                                JavaConverters.asJavaCollection(outputDirective.options().get())
                                        .stream()
                                        .filter(directiveOption -> directiveOption.value() instanceof StringNode)
                                        .forEach(directiveOption -> params.put(directiveOption.name().name(), ((StringNode) directiveOption.value()).value()));

                                // The new MediaType keeps type and subtype but carries only these
                                // option parameters, replacing any parameters parsed from the mime
                                // text.
                                mediaType = new MediaType(mediaType.getType(), mediaType.getSubtype(), params);
                            }
                            return mediaType;
                        }
                        else
                        {
                            // null marks a directive without a mime type; the next filter removes
                            // it so findFirst moves on to later directives.
                            return null;
                        }
                    })
                    .filter(Objects::nonNull)
                    .findFirst();
        }
        else
        {
            return Optional.empty();
        }
    }

}
