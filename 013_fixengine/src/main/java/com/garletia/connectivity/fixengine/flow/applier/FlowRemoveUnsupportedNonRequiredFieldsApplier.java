/*
 * Fixes platform issues on optional object properties by building replacement types that leave the
 * flagged property out. For each mitigation issue on an optional field, reconstructTypes names a
 * new outer type T_<root><suffix> and asks the base class to rebuild the types down to the input
 * or output element, skipping the flagged element. preProcess then reads the rebuilt type
 * directives from the context's TypeIndexer and places them in a new "fixedTypes" module after a
 * version directive and imports. Unchanged types it references are imported by module, and a
 * "types::Types" import is redirected to the annotations module. If nothing was rebuilt, the
 * modules are returned as they are.
 */
package com.garletia.connectivity.fixengine.flow.applier;

import com.google.common.collect.Maps;
import com.garletia.connectivity.codegen.internal.Helpers;
import com.garletia.connectivity.fixengine.MitigationIssue;
import com.garletia.connectivity.fixengine.PlatformGapsContext;
import com.garletia.connectivity.fixengine.api.strategies.RemoveUnsupportedNonRequiredFieldsStrategy;
import com.garletia.connectivity.fixengine.api.strategies.RemoveUnsupportedNonRequiredFieldsStrategy.RemoveUnsupportedNonRequiredFieldsSettings;
import com.garletia.connectivity.fixengine.appliers.AbstractTypeStrategyApplier;
import com.garletia.connectivity.fixengine.helper.AstHelper;
import com.garletia.connectivity.fixengine.reconstruction.SkipElementInstruction;
import com.garletia.connectivity.fixengine.reconstruction.TypeDirectiveRebuildBlueprint;
import com.garletia.connectivity.fixengine.types.TypeIndexer;
import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidatableType;

import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.mule.weave.v2.api.tooling.ts.ReferenceType;
import org.mule.weave.v2.parser.ast.header.directives.DirectiveNode;
import org.mule.weave.v2.parser.ast.header.directives.ImportDirective;
import org.mule.weave.v2.parser.ast.header.directives.ImportedElement;
import org.mule.weave.v2.parser.ast.header.directives.ImportedElements;
import org.mule.weave.v2.parser.ast.header.directives.TypeDirective;
import org.mule.weave.v2.parser.ast.module.ModuleNode;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.ts.ObjectType;

import scala.Option;

public class FlowRemoveUnsupportedNonRequiredFieldsApplier
    extends AbstractTypeStrategyApplier<
        RemoveUnsupportedNonRequiredFieldsStrategy.RemoveUnsupportedNonRequiredFieldsSettings> {

  /**
   * Name given to the generated ModuleNode. The map key comes from getFixedTypesModuleName.
   */
  public static final String FIXED_TYPES_MODULE_NAME_IDENTIFIER = "fixedTypes";

  /**
   * Fills in the sanitized root name and the suffix: "list-users" with "Response" gives
   * "T_list_usersResponse".
   */
  private static final String NAME_IDENTIFIER_TEMPLATE = "T_%s%s";

  /**
   * Naming in the flow-metadata is always input.<operationName>, this pattern is to keep track of
   * operationName.
   */
  private static final Pattern ELEMENT_NAME_PATTERN =
      Pattern.compile(INPUT_OUTER_ELEMENT_NAME + ".*");

  /**
   * Replaces the imported module of a "types::Types" import in the fixedTypes module.
   */
  private static final String METADATA_ANNOTATIONS_MODULE =
      "com::mulesoft::connectivity::decorator::Annotations";

  public FlowRemoveUnsupportedNonRequiredFieldsApplier() {
    super(
        RemoveUnsupportedNonRequiredFieldsSettings.class,
        RemoveUnsupportedNonRequiredFieldsStrategy.class);
  }

  @Override
  public Map<String, ModuleNode> preProcess(
      Map<String, ModuleNode> modules,
      PlatformGapsContext context,
      RemoveUnsupportedNonRequiredFieldsSettings settings) {
    TypeIndexer typeIndexer = context.typeIndexer();

    // Must run first: rebuilding registers replacements in the TypeIndexer that are read just
    // below.
    context.mitigationIssues().forEach(mitigationIssue -> reconstructTypes(mitigationIssue, context));

    // Only type-directive blueprints are kept. Sorting by type name gives the same output order on
    // every run. The cast assumes each rebuild yields a TypeDirective.
    List<DirectiveNode> fixedDirectives =
        typeIndexer.getDomainReplacements().stream()
            .filter(blueprint -> blueprint instanceof TypeDirectiveRebuildBlueprint)
            .map(TypeDirectiveRebuildBlueprint.class::cast)
            .map(TypeDirectiveRebuildBlueprint::rebuild)
            .sorted(Comparator.comparing(directive -> ((TypeDirective) directive).variable().name()))
            .collect(Collectors.toList());

    // No rebuilt types means no fixedTypes module.
    if (fixedDirectives.isEmpty()) {
      return modules;
    }

    // Resulting order: version directive, then the unmodified-type imports inserted at index 1,
    // then the rebuilt types.
    fixedDirectives.add(0, AstHelper.createVersionDirective());
    fixedDirectives.addAll(1, createImportDirective(typeIndexer.getUnmodifiedTypes()));

    // The annotations import is inserted at index 1, so it ends up before the unmodified-type
    // imports.
    typeIndexer
        .getImportsForModule("types::Types")
        .ifPresent(
            importDirective -> {
              // Mutates the indexer's import directive before rebuilding it.
              importDirective.setImportedModule(METADATA_ANNOTATIONS_MODULE);
              fixedDirectives.add(1, importDirective.rebuild());
            });

    ModuleNode typeModule =
        new ModuleNode(Helpers.nameNode(FIXED_TYPES_MODULE_NAME_IDENTIFIER), Helpers.asSeq(fixedDirectives));

    // Keeps the original module order and appends fixedTypes last, unless its key already exists,
    // in which case that entry is replaced in place.
    LinkedHashMap<String, ModuleNode> fixedModules = Maps.newLinkedHashMap();

    fixedModules.putAll(modules);
    fixedModules.put(getFixedTypesModuleName(modules), typeModule);

    return fixedModules;
  }

  private void reconstructTypes(MitigationIssue issue, PlatformGapsContext context) {
    Validatable<?> validatableWithIssue = issue.validatable();

    if (!isOptionalField(validatableWithIssue)) {
      // Only fixing optional fields.
      return;
    }

    String typeSuffix;
    String processUntil;
    // Output issues get the suffix "Response". For input issues the suffix is the pattern's second
    // group, capitalized: "getUser" becomes "GetUser". If the path does not match, the suffix is
    // "Unknown".
    if (validatableWithIssue.hasAnyContext(ValidatableType.OUTPUT)) {
      typeSuffix = "Response";
      processUntil = OUTPUT_OUTER_ELEMENT_NAME;
    } else {
      processUntil = INPUT_OUTER_ELEMENT_NAME;

      Matcher matcher = ELEMENT_NAME_PATTERN.matcher(validatableWithIssue.pathDescription());
      typeSuffix =
          matcher.matches()
              ? matcher.group(2).substring(0, 1).toUpperCase() + matcher.group(2).substring(1)
              : "Unknown";
    }

    String outerTypeName =
        NAME_IDENTIFIER_TEMPLATE.formatted(
            issue.getRootValidatableNameOrEmpty().replaceAll("[^a-zA-Z0-9]", "_"), typeSuffix);

    // Delegates to the base overload with SkipElementInstruction as the factory, so the flagged
    // element is left out of the rebuilt type.
    reconstructTypes(context, issue, processUntil, outerTypeName, SkipElementInstruction::new);
  }

  /**
   * Groups types by the module prefix before the last "::": "a::b::Foo" falls under "a::b". Each
   * module yields one import directive naming its types. Modules and type names are sorted so the
   * output is stable.
   */
  private List<ImportDirective> createImportDirective(Collection<ReferenceType> unmodifiedTypes) {
    Function<ReferenceType, String> groupingKey =
        referenceType ->
            referenceType
                .getReferenceFQName()
                .substring(0, referenceType.getReferenceFQName().lastIndexOf("::"));
    Collector<ReferenceType, ?, Set<ReferenceType>> groupingValues =
        Collectors.mapping(Function.identity(), Collectors.toSet());

    return unmodifiedTypes.stream()
        .collect(Collectors.groupingBy(groupingKey, groupingValues))
        .entrySet().stream()
        .sorted(Map.Entry.comparingByKey())
        .map(
            e -> {
              var subElementsList =
                  e.getValue().stream()
                      .map(ReferenceType::getReferenceTypeName)
                      .sorted()
                      .map(
                          typeName ->
                              new ImportedElement(
                                  new NameIdentifier(typeName, Option.empty()), Option.empty()))
                      .toList();

              var subElements = new ImportedElements(Helpers.asSeq(subElementsList));
              var importedElement =
                  new ImportedElement(new NameIdentifier(e.getKey(), Option.empty()), Option.empty());

              return new ImportDirective(importedElement, subElements, Helpers.seq());
            })
        .toList();
  }

  /**
   * True only when the parent is an ObjectType with a property whose value equals the element and
   * whose key is optional. Because equals is used, any equal property that is optional counts.
   */
  private static boolean isOptionalField(Validatable<?> validatableWithIssue) {
    return validatableWithIssue.getParent() != null
        && validatableWithIssue.getParent().getElement() instanceof ObjectType fields
        && Stream.of(fields.getProperties())
            .anyMatch(
                t -> t.getValue().equals(validatableWithIssue.getElement()) && t.isOptionalKey());
  }
}
