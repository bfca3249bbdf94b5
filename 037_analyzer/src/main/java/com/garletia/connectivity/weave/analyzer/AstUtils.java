package com.garletia.connectivity.weave.analyzer;

import com.garletia.connectivity.weave.analyzer.element.DwBaseElement;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ast.DWAstNode;
import org.mule.weave.v2.api.tooling.ast.DWAstNodeKind;

/**
 * AST analyzer utilities
 */
public class AstUtils {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private AstUtils() {
    }

    /**
     * Determines if the specified AST node corresponds to a public declaration by checking
     * for the absence of private or internal scope declarations.
     *
     * @param directiveNode the AST node to examine
     * @return {@code true} if the node represents a public declaration (no private or internal modifiers),
     * {@code false} otherwise
     */
    public static boolean isPublic(DWAstNode directiveNode) {
        // Only direct children are inspected, so a scope modifier nested deeper does not count. A
        // node with no children is reported as public.
        for (DWAstNode child : directiveNode.getChildren()) {
            String kind = child.getKind();
            if (kind.equals(DWAstNodeKind.PRIVATE_SCOPE_NODE()) || kind.equals(DWAstNodeKind.INTERNAL_SCOPE_NODE())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Retrieves the first child node from the given parent that matches the specified kind.
     *
     * @param parent the parent AST node to search within
     * @param kind   the kind of child node to find
     * @return the first child node matching the specified kind
     * @throws IllegalStateException if no child matching the kind is found
     */
    public static DWAstNode getChild(DWAstNode parent, String kind) {
        // Wraps the kind in a one-element set so both overloads share the same search and error
        // message.
        return getChild(parent, Collections.singleton(kind));
    }

    /**
     * Retrieves the first child node from the given parent that matches any of the specified kinds.
     *
     * @param parent the parent AST node to search within
     * @param kinds  the set of node kinds to match against
     * @return the first child node matching any of the specified kinds
     * @throws IllegalStateException if no child matching any of the kinds is found
     */
    public static DWAstNode getChild(DWAstNode parent, Set<String> kinds) {
        // Children are scanned in order and the first match wins; later matches are ignored.
        for (DWAstNode child : parent.getChildren()) {
            if (kinds.contains(child.getKind())) {
                return child;
            }
        }

        // Absence is an error here, never a null result. Callers that can tolerate a missing child
        // should use getChildren, which returns an empty list instead.
        throw new IllegalStateException("Cannot find a child node of any of the kinds: " + kinds + " in node " + parent);
    }

    /**
     * Retrieves all children nodes from the given parent that match the specified kind.
     *
     * @param parent the parent AST node to search within
     * @param kind   the kind of child nodes to find
     * @return a list of child nodes matching the specified kind
     */
    public static List<DWAstNode> getChildren(DWAstNode parent, String kind) {
        return getChildren(parent, Collections.singleton(kind));
    }

    /**
     * Retrieves all children nodes from the given parent that match any of the specified kinds.
     *
     * @param parent the parent AST node to search within
     * @param kinds  the set of node kinds to match against
     * @return a list of child nodes matching any of the specified kinds
     */
    public static List<DWAstNode> getChildren(DWAstNode parent, Set<String> kinds) {
        // Keeps the children's original order. The result is empty, never null, when nothing
        // matches.
        List<DWAstNode> children = new LinkedList<>();

        for (DWAstNode child : parent.getChildren()) {
            if (kinds.contains(child.getKind())) {
                children.add(child);
            }
        }

        return children;
    }

    /**
     * Retrieves the name identifier element from a directive AST node.
     *
     * @param node the AST node representing a directive
     * @return the name identifier node within the directive
     * @throws IllegalStateException if no name identifier is found
     */
    public static DWAstNode getNodeDirectiveElementName(DWAstNode node) {
        // The name identifier must be a direct child of the directive, otherwise getChild throws
        // IllegalStateException.
        return AstUtils.getChild(node, DWAstNodeKind.NAME_IDENTIFIER());
    }

    /**
     * Constructs a fully qualified name from a directive AST node by combining
     * the resource identifier (module name) and the local name of the identifier.
     *
     * @param node the AST node representing a directive
     * @return a {@link FullQualifiedName} containing the module name and local name
     * @throws java.util.NoSuchElementException if the nameIdentifier has no reference
     */
    public static FullQualifiedName getNodeFqnElementName(DWAstNode node) {
        DWAstNode nameIdentifier = AstUtils.getNodeDirectiveElementName(node);
        // The module name comes from the resource of the location the reference points at. Both
        // orElseThrow calls throw NoSuchElementException when the identifier has no reference or
        // no value.
        String moduleName = nameIdentifier.getReference().orElseThrow().getLocation().getResourceIdentifier().getFQNIdentifier();
        String localName = nameIdentifier.getValue().orElseThrow();

        return new FullQualifiedName(moduleName, localName);
    }

    /**
     * Collects fully qualified names of directive elements from the given AST element.
     *
     * <p>This method finds all child nodes of the specified directive type within the given element,
     * extracts their fully qualified names, and returns them as string representations.
     *
     * @param element       the AST element to search within, may be {@code null}
     * @param directiveNode the type of directive node to collect
     * @return a set of string representations of fully qualified directive names,
     * or an empty set if the element is {@code null}
     */
    public static Set<String> collectFqnDirectiveNames(@Nullable DwBaseElement element, String directiveNode) {
        if (element == null) {
            // A null element yields an immutable empty set rather than an exception.
            return Set.of();
        }
        List<DWAstNode> nodes = AstUtils.getChildren(element.getModel(), directiveNode);
        // Duplicate names collapse into one entry and no order is kept. Any matching node whose
        // name identifier lacks a reference makes the whole call throw.
        return nodes.stream()
                .map(AstUtils::getNodeFqnElementName)
                .map(FullQualifiedName::toString)
                .collect(Collectors.toSet());
    }

    /**
     * Extract the parameter values of a directive node.
     *
     * <p>This method uses a heuristic approach to extract the values of a string parameter from a complex node.
     * It searches all its children to find an array node whose parent has an identifier with the correct name.
     * If parameter is "param1", this is what it looks for:
     * <code>
     * VARIABLE_DECLARATION
     *   \--- NAME_IDENTIFIER (def)
     *   \--- LAMBDA_EXPRESSION (=)
     *     \--- PARAMETERS (())
     *        \--- PARAMETER (1..1)
     *           \--- NAME_IDENTIFIER (param1)
     *           \--- ARRAY_NODE ([]) (2..2) <-- HERE!
     *              \--- STRING_NODE (1..1) "paramValue1"
     *              \--- STRING_NODE (1..1) "paramValue2"
     * </code>
     *
     * @param element           the AST element of a directive to lookup
     * @param nodeDirective     the node type to find the parameter on (i.e., {@link DWAstNodeKind#TYPE_DECLARATION()}).
     * @param nodeDirectiveName the fully qualified name of the directive to match
     * @param parameter         the name of the parameter to look for
     * @param argumentsNode     the kind of the AST node that contains the parameters of the directive
     * @return the array of parameter values in string form
     */
    public static Optional<Set<String>> extractParameterValuesFromNode(DwBaseElement element, String nodeDirective,
                                                                       String nodeDirectiveName, String parameter,
                                                                       String argumentsNode) {
        List<DWAstNode> nodes = AstUtils.getChildren(element.getModel(), nodeDirective);
        for (DWAstNode node : nodes) {
            // The name is resolved for every candidate until a match is found. A non-matching node
            // without a reference therefore still throws before the search reaches the target.
            FullQualifiedName fqn = AstUtils.getNodeFqnElementName(node);
            if (nodeDirectiveName.equals(fqn.toString())) {
                // The first directive with the wanted name wins. The result is present even when
                // the parameter is not found (empty set), which separates "directive absent" from
                // "parameter absent".
                return Optional.of(extractArgumentsParameterValuesFromNode(node, argumentsNode, parameter));
            }
        }

        return Optional.empty();
    }

    /**
     * Extracts the values of a specific parameter from an argument node.
     * <p>
     * This method looks for an arguments node within the given node, then searches
     * through its parameter children to find one matching the specified parameter name.
     * </p>
     *
     * @param node          the AST node containing the arguments to search
     * @param argumentsNode the kind of node that contains arguments
     * @param parameter     the parameter name to extract values for
     * @return a set of string values for the specified parameter, or an empty set if not found
     */
    public static Set<String> extractArgumentsParameterValuesFromNode(DWAstNode node, String argumentsNode, String parameter) {
        // Throws IllegalStateException when the node has no direct child of the arguments kind.
        DWAstNode arguments = getChild(node, argumentsNode);
        for (DWAstNode child : arguments.getChildren()) {
            Optional<Set<String>> parameterValues = extractParameterFromChild(child, parameter);
            // The first child that yields a present result wins, even when that result is an empty
            // set.
            if (!parameterValues.isEmpty()) {
                return parameterValues.get();
            }
        }

        return Set.of();
    }

    /**
     * Extracts parameter values from a child node if it matches the specified parameter name.
     * <p>
     * This method examines a node's children to find a name identifier that matches the
     * given parameter name. If found, it extracts the literal values from the next sibling
     * node, expected to be an array containing the parameter's values.
     * </p>
     *
     * @param node      the node to examine for parameter matching
     * @param parameter the parameter name to match against
     * @return an optional set of string values if the parameter matches, empty otherwise
     */
    public static Optional<Set<String>> extractParameterFromChild(DWAstNode node, String parameter) {
        boolean hasParameterIdentifier = false;
        // Counts children up to the matching identifier. After a break, i is the identifier's
        // index; without one it equals the child count and is not used.
        int i = 0;
        for (DWAstNode child : node.getChildren()) {
            if (DWAstNodeKind.NAME_IDENTIFIER().equals(child.getKind())) {
                Optional<String> value = child.getValue();
                if (value.isPresent() && parameter.equals(value.get())) {
                    hasParameterIdentifier = true;
                    break;
                }
            }
            i++;
        }

        if (hasParameterIdentifier) {
            // Example: children [NAME_IDENTIFIER "param1", ARRAY_NODE] stop the loop with i = 0,
            // so the array is read at index 1.
            return extractLiteralsFromArrayNode(node, i);
        }

        return Optional.empty();
    }

    /**
     * Extracts string literal values from an array node located at a specific index.
     * <p>
     * This method looks for an array node at the position immediately following
     * the specified index in the node's children list. It then extracts all string
     * literal values contained within that array.
     * </p>
     *
     * @param node       the node containing potential array children
     * @param paramIndex the index position to search after for the array node
     * @return an optional set of string values from the array, empty if no array is found
     */
    public static Optional<Set<String>> extractLiteralsFromArrayNode(DWAstNode node, int paramIndex) {
        Set<String> literals = new HashSet<>();
        // Guards the case where the identifier is the last child and has no following sibling.
        if (node.getChildren().length > paramIndex + 1) {
            DWAstNode child = node.getChildren()[paramIndex + 1];
            if (DWAstNodeKind.ARRAY_NODE().equals(child.getKind())) {
                for (DWAstNode literal : child.getChildren()) {
                    // Array elements that are not string nodes, or that have no value, are skipped
                    // silently.
                    if (DWAstNodeKind.STRING_NODE().equals(literal.getKind())) {
                        literal.getValue().ifPresent(literals::add);
                    }
                }
                // Present even when the array held no strings, so an empty array still ends the
                // search in extractArgumentsParameterValuesFromNode.
                return Optional.of(literals);
            }
        }

        // Empty when the next sibling is not an array, so the caller moves on to the next argument
        // child.
        return Optional.empty();
    }
}
