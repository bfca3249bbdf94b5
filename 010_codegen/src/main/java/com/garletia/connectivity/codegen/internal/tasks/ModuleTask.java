/*
 * Assembles one DataWeave module AST from a map of source locations to nodes that were already
 * generated. Keys are grouped by their first variable part, the top-level symbol, and symbols are
 * ordered by the smallest order among their entries. Deeper variable parts become nested object
 * fields or object-type fields built by the two recursive helpers. A symbol made of type nodes
 * becomes a public type directive, any other symbol a public var directive. A symbol mixing both
 * kinds is recorded and the whole translation fails after the loop. The module is registered in
 * the TaskContext before its recorded imports are emitted.
 */
package com.garletia.connectivity.codegen.internal.tasks;

import com.garletia.connectivity.codegen.internal.Helpers;
import com.garletia.connectivity.codegen.internal.contexts.CodegenContext;
import com.garletia.connectivity.codegen.internal.contexts.TaskContext;
import com.garletia.connectivity.codegen.internal.errors.CodegenFailureException;
import com.garletia.connectivity.linkweave.api.model.CodeSourceLocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.stream.Collectors;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;
import org.mule.weave.v2.parser.ast.header.directives.DirectiveNode;
import org.mule.weave.v2.parser.ast.header.directives.ScopeNode;
import org.mule.weave.v2.parser.ast.header.directives.TypeDirective;
import org.mule.weave.v2.parser.ast.header.directives.VarDirective;
import org.mule.weave.v2.parser.ast.header.directives.VersionDirective;
import org.mule.weave.v2.parser.ast.header.directives.VersionMajor;
import org.mule.weave.v2.parser.ast.header.directives.VersionMinor;
import org.mule.weave.v2.parser.ast.module.ModuleNode;
import org.mule.weave.v2.parser.ast.types.KeyValueTypeNode;
import org.mule.weave.v2.parser.ast.types.ObjectTypeNode;
import org.mule.weave.v2.parser.ast.types.WeaveTypeNode;

import scala.collection.Seq;

public class ModuleTask implements CodegenTask<ModuleNode> {

  private final String moduleName;
  private final CodeSourceLocation moduleLocation;
  /**
   * Each key's variable parts form a path: part 0 is the top-level symbol and later parts are
   * nested field names.
   */
  private final Map<CodeSourceLocation, AstNode> moduleDefinitions;

  public ModuleTask(String moduleName, Map<CodeSourceLocation, AstNode> moduleDefinitions) {
    this.moduleName = moduleName;
    // Reported by getLocation and passed as the location to the annotation helpers.
    this.moduleLocation = CodeSourceLocation.module(moduleName);
    this.moduleDefinitions = moduleDefinitions;
  }

  @Override
  public ModuleNode doTranslate(CodegenContext context) {
    // Available because the default getRequiredContexts asks for TaskContext.
    TaskContext taskContext = context.getContext(TaskContext.class);
    List<DirectiveNode> directives = new ArrayList<>();
    List<DirectiveNode> varDirectives = new ArrayList<>();
    List<DirectiveNode> typeDirectives = new ArrayList<>();
    // Add version first directive
    directives.add(VersionDirective.apply(VersionMajor.apply("2"), VersionMinor.apply("8"), Helpers.seq()));
    // Every key needs at least one variable part, or get(0) throws. LinkedHashMap keeps symbols in
    // first-seen order.
    LinkedHashMap<String, List<Entry<CodeSourceLocation, AstNode>>> bySymbol =
        moduleDefinitions.entrySet().stream()
            .collect(Collectors.groupingBy(v -> v.getKey().getVariableParts().get(0), LinkedHashMap::new,
                Collectors.toList()));
    // Example: symbol a with orders 5 and 2 sorts at 2, ahead of b at 3. Groups are never empty,
    // so HIGHER_ORDER is never used. Stream sorting is stable, so ties keep first-seen order. The
    // merge function never runs because the keys are already distinct.
    LinkedHashMap<String, List<Entry<CodeSourceLocation, AstNode>>> sortedByOrder =
        bySymbol.entrySet().stream()
            .sorted((e1, e2) -> {
              int order1 = e1.getValue().stream()
                  .mapToInt(e -> e.getKey().getOrder())
                  .min()
                  .orElse(CodeSourceLocation.HIGHER_ORDER);

              int order2 = e2.getValue().stream()
                  .mapToInt(e -> e.getKey().getOrder())
                  .min()
                  .orElse(CodeSourceLocation.HIGHER_ORDER);

              return Integer.compare(order1, order2);
            })
            .collect(Collectors.toMap(
                Map.Entry::getKey,
                Map.Entry::getValue,
                (oldValue, newValue) -> oldValue,
                LinkedHashMap::new
            ));
    // All conflicts are gathered so that a single exception lists every one of them.
    List<String> wrongModuleDefinitions = new ArrayList<>();
    for (Entry<String, List<Entry<CodeSourceLocation, AstNode>>> entry : sortedByOrder.entrySet()) {
      String symbol = entry.getKey();
      List<Entry<CodeSourceLocation, AstNode>> values = entry.getValue();
      // A WeaveTypeNode marks a type definition; any other node is a value definition.
      Optional<String> typeDefinition = values.stream().filter(v -> v.getValue() instanceof WeaveTypeNode)
          .map(v -> v.getKey().toString()).findAny();
      Optional<String> valueDefinition = values.stream().filter(v -> !(v.getValue() instanceof WeaveTypeNode))
          .map(v -> v.getKey().toString()).findAny();
      if (typeDefinition.isPresent() && valueDefinition.isPresent()) {
        wrongModuleDefinitions.add("- " + symbol + " has both value (" + valueDefinition.get() + ") and type ("
            + typeDefinition.get() + ") definitions");
        continue;
      }
      // Only a lone entry that is a variable reference gets directive annotations. These are the
      // ones not preferring expression placement; annotateEntry attaches the rest to the
      // expression itself.
      Seq<AnnotationNode> annotations = Helpers.seq();
      if (values.size() == 1 && values.get(0).getKey().isVariableReference()) {
        List<CodeSourceLocation.AnnotationInfo> nonExprAnnotations =
            values.get(0).getKey().getAnnotations().stream().filter(v -> !v.prefersExpressionPlacement()).toList();
        annotations =
            Helpers.asSeq(Helpers.asAnnotationList(context, getLocation(context), nonExprAnnotations));
      }
      if (typeDefinition.isPresent()) {
        // Depth 1 because part 0 is the symbol itself. Conflicting symbols were skipped, so every
        // entry here is a WeaveTypeNode.
        typeDirectives.add(TypeDirective.apply(Helpers.nameNode(symbol), scala.Option.empty(), objectTypeFor(context, values, 1),
            annotations, ScopeNode.publicScope()));
      }
      if (valueDefinition.isPresent()) {
        varDirectives.add(VarDirective.apply(Helpers.nameNode(symbol), objectFor(context, values, 1),
            scala.Option.empty(), annotations, ScopeNode.publicScope()));
      }
    }
    if (!wrongModuleDefinitions.isEmpty()) {
      throw new RuntimeException(
          "The definitions for this module are wrong!:\n" + String.join("\n", wrongModuleDefinitions));
    }
    // The module is registered before its imports are read from the same context.
    taskContext.registerModule(moduleName);
    // Modules are sorted by name and each module's imported names are sorted too, so output order
    // does not depend on set iteration order.
    taskContext.getImports(moduleName).entrySet().stream().sorted(Map.Entry.comparingByKey())
        .forEach(importedModule -> {
          // This local is the imported module's name and shadows the field.
          String moduleName = importedModule.getKey();
          String[] imports = importedModule.getValue().toArray(String[]::new);
          Arrays.sort(imports);
          directives.add(Helpers.importNode(moduleName, imports));
        });
    // Final directive order: version, imports, type directives, var directives.
    directives.addAll(typeDirectives);
    directives.addAll(varDirectives);
    // The module node is always named "api", whatever moduleName is.
    return ModuleNode.apply(Helpers.nameNode("api"), Helpers.asSeq(directives));
  }

  /**
   * Recursively builds an object expression for entries sharing a path prefix of length depth. If
   * some path ends at this depth, that entry must be the only one, so a and a.x together throw.
   * Otherwise entries are grouped by the part at depth and the field names are sorted. Example:
   * a.y.z and a.x at depth 1 give {x: …, y: {z: …}}.
   */
  private AstNode objectFor(CodegenContext context, List<Entry<CodeSourceLocation, AstNode>> values,
                            int depth) {
    if (values.stream().anyMatch(v -> v.getKey().getVariableParts().size() == depth)) {
      if (values.size() == 1) {
        Entry<CodeSourceLocation, AstNode> entry = values.get(0);
        return annotateEntry(context, entry.getKey(), entry.getValue());
      } else {
        throw new IllegalStateException("Multiple definitions for the same value");
      }
    } else {
      Map<String, List<Entry<CodeSourceLocation, AstNode>>> byFieldName =
          values.stream().collect(Collectors.groupingBy(v -> v.getKey().getVariableParts().get(depth)));
      List<AstNode> fields =
          byFieldName.entrySet().stream().sorted(Entry.comparingByKey())
              .<AstNode>map(v -> Helpers.fieldNode(v.getKey(), objectFor(context, v.getValue(), depth + 1)))
              .toList();
      return Helpers.objectNode(fields);
    }
  }

  /**
   * Same recursion as objectFor but builds an object type from key-value type fields.
   */
  private WeaveTypeNode objectTypeFor(CodegenContext context, List<Entry<CodeSourceLocation, AstNode>> values,
                                      int depth) {
    if (values.stream().anyMatch(v -> v.getKey().getVariableParts().size() == depth)) {
      if (values.size() == 1) {
        Entry<CodeSourceLocation, AstNode> entry = values.get(0);
        // The cast holds because annotateEntry returns the node's own type and callers pass only
        // type entries.
        return (WeaveTypeNode) annotateEntry(context, entry.getKey(), entry.getValue());
      } else {
        throw new IllegalStateException("Multiple definitions for the same value");
      }
    } else {
      Map<String, List<Entry<CodeSourceLocation, AstNode>>> byFieldName =
          values.stream().collect(Collectors.groupingBy(v -> v.getKey().getVariableParts().get(depth)));
      List<WeaveTypeNode> fields =
          byFieldName.entrySet().stream().sorted(Entry.comparingByKey())
              .<WeaveTypeNode>map(v -> KeyValueTypeNode.apply(Helpers.keyType(v.getKey()),
                  objectTypeFor(context, v.getValue(), depth + 1), false, false)).toList();
      return ObjectTypeNode.apply(Helpers.asSeq(fields), scala.Option.empty(), scala.Option.empty(), false, false,
          Helpers.seq());
    }
  }

  /**
   * For variable references only annotations preferring expression placement are applied here.
   * When nothing is left to apply, the node is returned unchanged.
   */
  public <T extends AstNode> T annotateEntry(CodegenContext context, CodeSourceLocation nodeLocation, T node) {
    List<CodeSourceLocation.AnnotationInfo> annotations = nodeLocation.getAnnotations();
    if (nodeLocation.isVariableReference()) {
      annotations =
          annotations.stream().filter(CodeSourceLocation.AnnotationInfo::prefersExpressionPlacement).toList();
    }
    if (annotations.isEmpty()) {
      return node;
    }
    return Helpers.annotateNode(context, getLocation(context), annotations, node);
  }

  @Override
  public String getID() {
    return moduleName;
  }

  @Override
  public String getElementType() {
    return "module";
  }

  @Override
  public Optional<ModuleNode> handleFailure(CodegenContext context, CodegenFailureException failure) {
    // No fallback module is offered on failure.
    return Optional.empty();
  }

  @Override
  public CodeSourceLocation getLocation(CodegenContext context) {
    return moduleLocation;
  }
}
