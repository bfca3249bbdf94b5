/*
 * Rewrites DataWeave modules so that types flagged by mitigation issues are rebuilt and moved into
 * a shared fixed types module. reconstructTypes walks an issue's validatable up to a boundary
 * path. It records replacement blueprints and imports in the context's TypeIndexer, and created
 * type names in createdTypes. process then uses that state for each directive: it removes imports
 * of created types from the connector type module and replaces an operation's "out" entry.
 * postProcess rebuilds type directives and appends imports for every module except the fixed types
 * module. Both see only what reconstructTypes has stored before they run.
 */
package com.garletia.connectivity.fixengine.appliers;

import com.google.common.collect.Sets;
import com.garletia.connectivity.codegen.internal.Helpers;
import com.garletia.connectivity.fixengine.MitigationIssue;
import com.garletia.connectivity.fixengine.PlatformGapsContext;
import com.garletia.connectivity.fixengine.api.FixStrategy;
import com.garletia.connectivity.fixengine.api.strategies.TypeStrategySettings;
import com.garletia.connectivity.fixengine.helper.AstHelper;
import com.garletia.connectivity.fixengine.reconstruction.CompositeTypeRebuildBlueprint;
import com.garletia.connectivity.fixengine.reconstruction.ElementInstructionFactory;
import com.garletia.connectivity.fixengine.reconstruction.ImportDirectiveRebuildBlueprint;
import com.garletia.connectivity.fixengine.reconstruction.ObjectTypeRebuildBlueprint;
import com.garletia.connectivity.fixengine.reconstruction.OperationOutputRebuildBlueprint;
import com.garletia.connectivity.fixengine.reconstruction.PassthroughBlueprint;
import com.garletia.connectivity.fixengine.reconstruction.RebuildBlueprint;
import com.garletia.connectivity.fixengine.reconstruction.ReplaceValueInstruction;
import com.garletia.connectivity.fixengine.reconstruction.TypeDirectiveRebuildBlueprint;
import com.garletia.connectivity.fixengine.types.TypeIndexer;
import com.garletia.connectivity.linkweave.api.model.CodeSourceLocation;
import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidatableType;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.functions.FunctionCallNode;
import org.mule.weave.v2.parser.ast.functions.FunctionCallParametersNode;
import org.mule.weave.v2.parser.ast.header.directives.DirectiveNode;
import org.mule.weave.v2.parser.ast.header.directives.ImportDirective;
import org.mule.weave.v2.parser.ast.header.directives.ImportedElements;
import org.mule.weave.v2.parser.ast.header.directives.TypeDirective;
import org.mule.weave.v2.parser.ast.header.directives.VarDirective;
import org.mule.weave.v2.parser.ast.header.directives.VersionDirective;
import org.mule.weave.v2.parser.ast.module.ModuleNode;
import org.mule.weave.v2.parser.ast.structure.KeyNode;
import org.mule.weave.v2.parser.ast.structure.KeyValuePairNode;
import org.mule.weave.v2.parser.ast.structure.ObjectNode;
import org.mule.weave.v2.parser.ast.structure.StringNode;
import org.mule.weave.v2.ts.ArrayType;
import org.mule.weave.v2.ts.IntersectionType;
import org.mule.weave.v2.ts.ObjectType;
import org.mule.weave.v2.ts.ReferenceType;
import org.mule.weave.v2.ts.SimpleReferenceType;
import org.mule.weave.v2.ts.UnionType;
import org.mule.weave.v2.ts.WeaveType;

import scala.Option;
import scala.collection.JavaConverters;
import scala.collection.Seq;

public abstract class AbstractTypeStrategyApplier<Settings extends TypeStrategySettings> extends
    AbstractStrategyApplier<Settings> {

  /**
   * Format with two slots: the validatable type name, then a trailing pattern appended after it.
   */
  private static final String PROCESS_UNTIL_REGEX = ".*\\.%s%s";
  /**
   * For INPUT this matches a path description with ".INPUT" followed by exactly three more
   * dot-separated segments, e.g. "x.INPUT.a.b.c": the group takes ".a.b" and the last part takes
   * ".c".
   */
  public static final String INPUT_OUTER_ELEMENT_NAME =
      PROCESS_UNTIL_REGEX.formatted(ValidatableType.INPUT.name(), "(\\.[^\\.]+){2}\\.([^\\.]+)");
  /**
   * The trailing pattern is empty here, so this matches any path description ending in ".OUTPUT".
   */
  public static final String OUTPUT_OUTER_ELEMENT_NAME =
      PROCESS_UNTIL_REGEX.formatted(ValidatableType.OUTPUT.name(), "");
  /**
   * Suffix added to the common prefix of all module names to name the module that receives rebuilt
   * types; postProcess leaves any module whose name ends with it untouched.
   */
  public static final String FIXED_TYPES_MODULE_NAME = "types::Types";

  /**
   * Names of types given a new type directive because they sat under a simple reference during
   * reconstructTypes; process removes these names from connector type module imports. This is
   * instance state, so it accumulates across every issue handled by the same applier.
   */
  private Set<String> createdTypes = Sets.newHashSet();

  protected <T extends FixStrategy<Settings>> AbstractTypeStrategyApplier(Class<Settings> settingClass, Class<T> strategyId) {
    super(settingClass, strategyId);
  }

  protected Set<String> getCreatedTypes() {
    return createdTypes;
  }

  @Override
  public List<DirectiveNode> process(DirectiveNode directive, String moduleName, PlatformGapsContext context,
                                     Settings settings) {
    // Only imports of the connector type module named in the settings are filtered. For each
    // imported element whose name is in createdTypes, the peek registers that name for import into
    // the current module and the element is dropped; e.g. importing A and B with B created keeps
    // only A and records B for this module.
    if (directive instanceof ImportDirective importDirective
        && importDirective.importedModule().elementName().name().equals(settings.getConnectorTypeModule())) {
      // Drop imports of types that are now created elsewhere and register them for import from the fixed types module
      return List
          .of(new ImportDirective(importDirective.importedModule(),
                                  new ImportedElements(Helpers
                                      .asSeq(JavaConverters.asJavaCollection(importDirective
                                          .subElements().elements()).stream()
                                          .filter(e -> getCreatedTypes().stream()
                                              .filter(e.elementName().name()::equals).peek(typeName -> context
                                                  .typeIndexer()
                                                  .addTypeForImport(moduleName, typeName))
                                              .findAny().isEmpty())
                                          .toList())),
                                  importDirective.codeAnnotations()));
    } else if (directive instanceof VarDirective varDirective
        && AstHelper.hasAnnotation(varDirective, "OperationElement")) {
      // Replace the "out" entry of the operation transformation with the rebuilt output type
      directive = context.typeIndexer().getOperationReplacementBlueprint(moduleName, OperationOutputRebuildBlueprint.class)
          .map(blueprint -> {
            // The var's value must be a call with the operation as first argument and the
            // transformation object literal as second; any other shape fails these casts with a
            // ClassCastException.
            FunctionCallNode withTransformer = (FunctionCallNode) varDirective.value();
            AstNode operationArg = JavaConverters.seqAsJavaList(withTransformer.args().args()).get(0);
            ObjectNode transformation = (ObjectNode) JavaConverters.seqAsJavaList(withTransformer.args().args()).get(1);
            // Finds the "in" entry by its string key; get() throws NoSuchElementException if there
            // is none.
            KeyValuePairNode in = (KeyValuePairNode) transformation.elements()
                .find(child -> "in".equals(((StringNode) ((KeyNode) ((KeyValuePairNode) child).key()).keyName()).value()))
                .get();
            KeyNode outKey =
                new KeyNode(new StringNode("out", Helpers.seq()), Option.empty(), Option.empty(),
                            Helpers.seq());
            KeyValuePairNode out = new KeyValuePairNode(outKey,
                                                        blueprint.rebuild(), Option.empty());
            // The new transformation holds only "in" and the rebuilt "out", so no other entry of
            // the original object, including an old "out", is carried over.
            ObjectNode newTransformation = new ObjectNode(Helpers.seq(new AstNode[] {in, out}),
                                                          transformation.codeAnnotations());
            FunctionCallParametersNode withTransformerParams =
                new FunctionCallParametersNode(Helpers.seq(new AstNode[] {operationArg, newTransformation}));
            // Keeps the function, type parameters and annotations; only the arguments change.
            FunctionCallNode newWithTransformer = new FunctionCallNode(withTransformer.function(), withTransformerParams,
                                                                       withTransformer.typeParameters(),
                                                                       withTransformer.codeAnnotations());
            // The rebuilt var keeps the scope of the original.
            return new VarDirective(varDirective.variable(), newWithTransformer, varDirective.wtype(),
                                    varDirective.codeAnnotations(), varDirective.scope());
          }).orElse(varDirective);
    }
    // Every other directive, and an operation var with no output blueprint registered for this
    // module, comes back unchanged as a one-element list.
    return List.of(directive);
  }

  @Override
  public Map<String, ModuleNode> postProcess(PlatformGapsContext context, Settings strategySettings,
                                             Map<String, ModuleNode> modules) {
    // Each module is patched on its own, but the fixed types module name is derived from all
    // module keys, so the set of modules decides where appended imports point.
    return modules.entrySet().stream()
        .collect(Collectors.toMap(Map.Entry::getKey,
                                  e -> patchModule(context, getFixedTypesModuleName(modules), e.getKey(),
                                                   e.getValue())));
  }

  private ModuleNode patchModule(PlatformGapsContext context, String typesModule, String moduleName, ModuleNode module) {
    // The shared types module is returned as is: no imports are appended to it and its type
    // directives are not rebuilt.
    if (moduleName.endsWith(FIXED_TYPES_MODULE_NAME)) {
      return module;
    }
    // Separates header directives (imports and version) from body directives. They are re-joined
    // header first, so a header directive that followed a body directive moves ahead of it, while
    // order within each group is kept.
    Map<Boolean, List<DirectiveNode>> splitDirectives =
        JavaConverters.asJavaCollection(module.directives()).stream()
            .collect(Collectors.partitioningBy(
                                               dir -> dir instanceof ImportDirective
                                                   || dir instanceof VersionDirective));

    List<DirectiveNode> patchedDirectives = Stream
        .concat(patchImports(context.typeIndexer(), moduleName, typesModule, splitDirectives.get(true)),
                patchDirectives(context.typeIndexer(), moduleName, splitDirectives.get(false)))
        .toList();
    return new ModuleNode(module.name(), Helpers.asSeq(patchedDirectives));
  }

  private Stream<DirectiveNode> patchImports(TypeIndexer typeIndexer, String moduleName, String typesModule,
                                             List<DirectiveNode> headerDirectives) {
    // Existing header directives come first, then the import rebuilt from the indexer's blueprint
    // for this module, if there is one, retargeted to the fixed types module.
    return Stream
        .concat(headerDirectives
            .stream(),
                typeIndexer.getImportsForModule(moduleName).map(b -> b.setImportedModule(typesModule))
                    .map(ImportDirectiveRebuildBlueprint::rebuild)
                    .stream());
  }

  private Stream<DirectiveNode> patchDirectives(TypeIndexer typeIndexer, String moduleName,
                                                List<DirectiveNode> bodyDirectives) {
    // A type directive is replaced when the indexer holds a TypeDirectiveRebuildBlueprint keyed by
    // its variable name; reconstructTypes registers these under the string form of an input's
    // enclosing element. Every other directive passes through.
    return bodyDirectives
        .stream()
        .map(d -> (DirectiveNode) Optional.of(d)
            .filter(TypeDirective.class::isInstance)
            .map(TypeDirective.class::cast)
            .flatMap(td -> typeIndexer
                .getOperationReplacementBlueprint(td.variable().name(), TypeDirectiveRebuildBlueprint.class))
            .map(RebuildBlueprint::rebuild)
            .map(DirectiveNode.class::cast)
            .orElse((DirectiveNode) d));
  }

  protected static String getFixedTypesModuleName(Map<String, ModuleNode> modules) {
    // E.g. modules "a::b::X" and "a::b::Y" share "a::b::", giving "a::b::types::Types"; an empty
    // map gives just "types::Types".
    return findCommonPrefix(modules.keySet().stream().toList()) + FIXED_TYPES_MODULE_NAME;
  }

  /**
   * Walks from the issue's validatable up through its parents until one's path description matches
   * processUntil, registering at each step a replacement for the parent's type. It then records
   * imports and operation replacements for input or output contexts. The new type is named
   * outerTypeName unless the last element walked is already a reference. Nothing is rebuilt here;
   * blueprints are only stored in the TypeIndexer.
   */
  protected void reconstructTypes(PlatformGapsContext context, MitigationIssue issue, String processUntil,
                                  String outerTypeName, ElementInstructionFactory instructionFactory) {
    TypeIndexer typeIndexer = context.typeIndexer();
    Object rootElement = issue.validatable().getElement();
    Validatable<?> v = issue.validatable();
    WeaveType element = null;
    // The matching validatable is not processed, so afterwards v is that boundary (or null if none
    // matched) and element is the type of its child on the path. If the issue's own validatable
    // matches, the loop never runs and element stays null.
    while (v != null && !v.pathDescription().matches(processUntil)) {
      element = (WeaveType) v.getElement();
      Validatable<?> parent = v.getParent();
      if (parent != null) {
        if (parent.getElement() instanceof ObjectType objectParent) {
          // Only the issue's own element gets an instruction from the factory; object parents
          // higher up are registered without one.
          if (element.equals(rootElement)) {
            typeIndexer.addObjectTypeReplacement(objectParent, instructionFactory.build((DWType) rootElement));
          } else {
            typeIndexer.addObjectTypeReplacement(objectParent);
          }
        } else if (parent.getElement() instanceof SimpleReferenceType referenceParent) {
          // A type reached through a named reference gets a new type directive under that
          // reference name. The name is recorded so that process stops importing it from the
          // connector type module.
          addTypeDirective(context, issue, referenceParent, element, referenceParent.referenceName());
          createdTypes.add(referenceParent.referenceName());
        } else if (parent.getElement() instanceof IntersectionType intersectionParent) {
          // Composite parents are rebuilt from one blueprint per member; the supplier is passed
          // unevaluated, so the member list is built only if the indexer calls it.
          typeIndexer
              .computeTypeReplacement(intersectionParent,
                                      () -> CompositeTypeRebuildBlueprint.intersection(getRebuildBlueprints(intersectionParent
                                          .of(),
                                                                                                            typeIndexer),
                                                                                       typeIndexer));
        } else if (parent.getElement() instanceof UnionType unionParent) {
          typeIndexer
              .computeTypeReplacement(unionParent,
                                      () -> CompositeTypeRebuildBlueprint.union(getRebuildBlueprints(unionParent.of(),
                                                                                                     typeIndexer),
                                                                                typeIndexer));
        } else if (parent.getElement() instanceof ArrayType arrayParent) {
          typeIndexer.addArrayTypeReplacement(arrayParent);
        }
      }
      v = parent;
    }
    // When element is null or not a reference, a new simple reference named outerTypeName is made;
    // a walk ending at a reference reuses that reference.
    ReferenceType elementReference = getElementReference(element, outerTypeName);
    if (element != null) {
      // The reference name is registered for import into the module where the element is declared,
      // found from the fully qualified name of its location.
      typeIndexer.addTypeForImport(element.getLocation().getResourceIdentifier().getFQNIdentifier(),
                                   elementReference.referenceName());
    }

    Validatable<?> inputParent = v != null ? v.getParent() : null;
    if (inputParent != null && inputParent.hasAnyContext(ValidatableType.INPUT)) {
      if (element != null) {
        typeIndexer.addTypeForImport(element.getLocation().getResourceIdentifier().getFQNIdentifier(),
                                     elementReference.referenceName());
      }
      // The flow operation module comes from the operation locations entry for the issue's root
      // validatable name, joined with "::", e.g. parts a, b, Ops give "a::b::Ops". That entry must
      // exist, or getModuleParts is called on null.
      String flowOperationModuleName = String.join("::",
                                                   ((CodeSourceLocation) context.getOperationLocations()
                                                       .get(issue.getRootValidatableNameOrEmpty()))
                                                       .getModuleParts());
      typeIndexer.addTypeForImport(flowOperationModuleName,
                                   elementReference.referenceName());
      // inputParent's element must be an object type; it is rebuilt with the boundary field's
      // value replaced by the reference.
      ObjectTypeRebuildBlueprint blueprint =
          new ObjectTypeRebuildBlueprint((ObjectType) (inputParent
              .getElement()), typeIndexer);
      // The field is the boundary validatable's name; if it has none, orElseThrow throws.
      ReplaceValueInstruction instruction =
          new ReplaceValueInstruction(v.getName().orElseThrow(), elementReference);
      blueprint.addInstruction(instruction);
      // Stored under the grandparent element's string form, which patchDirectives compares with
      // type directive names; without a grandparent nothing is registered.
      Optional.ofNullable(inputParent.getParent())
          .map(Validatable::getElement)
          .map(Object::toString)
          .ifPresent(grandParentElementString -> typeIndexer
              .addOperationReplacement(grandParentElementString,
                                       new TypeDirectiveRebuildBlueprint(grandParentElementString, blueprint, typeIndexer)));
    }
    // Output context is checked on the issue's own validatable, independently of the input branch
    // above.
    if (issue.validatable().hasAnyContext(ValidatableType.OUTPUT)) {
      String flowOperationModuleName = String.join("::",
                                                   ((CodeSourceLocation) context.getOperationLocations()
                                                       .get(issue.getRootValidatableNameOrEmpty()))
                                                       .getModuleParts());
      typeIndexer.addTypeForImport(flowOperationModuleName,
                                   elementReference.referenceName());
      // Keyed by the flow operation module name, the same moduleName process uses to find it when
      // it reaches that module's OperationElement var.
      typeIndexer
          .addOperationReplacement(flowOperationModuleName, new OperationOutputRebuildBlueprint(elementReference, typeIndexer));
    }
    // A newly named outer type needs its own type directive, tied to the boundary's parent
    // element; a reference keeps its existing name and gets no directive here.
    if (element != null && !(element instanceof ReferenceType) && v != null && v.getParent() != null) {
      addTypeDirective(context, issue, (DWType) v.getParent().getElement(), element,
                       elementReference.referenceName());
    }
  }

  /**
   * Produces one blueprint per member, in member order.
   */
  private List<RebuildBlueprint<?>> getRebuildBlueprints(Seq<WeaveType> types, TypeIndexer typeIndexer) {
    return JavaConverters.asJavaCollection(types).stream()
        .map(type -> getTypeRebuildBlueprint(type, typeIndexer))
        .collect(Collectors.toUnmodifiableList());
  }
  
  private RebuildBlueprint<?> getTypeRebuildBlueprint(WeaveType type, TypeIndexer typeIndexer) {
    // Non-reference members use a replacement the indexer already holds, else pass through; a
    // reference member always passes through, even if a replacement is registered for it.
    if (!(type instanceof SimpleReferenceType)) {
      return typeIndexer.getTypeReplacement(type)
          .orElseGet(() -> new PassthroughBlueprint(type, typeIndexer));
    }
    return new PassthroughBlueprint(type, typeIndexer);
  }

  private void addTypeDirective(PlatformGapsContext context, MitigationIssue issue, DWType referenceParent,
                                WeaveType element, String newTypeName) {
    // Records a message naming the new type and this strategy's id, then registers the directive
    // replacement.
    context.addMitigationRewrittenTypeMessage(issue, newTypeName, getStrategyId());
    context.typeIndexer()
        .addTypeDirectiveReplacement(referenceParent, element, newTypeName);
  }

  private ReferenceType getElementReference(@Nullable WeaveType element, String defaultElementName) {
    // A null element fails this check as well and gets the new reference.
    if (element instanceof ReferenceType referenceType) {
      return referenceType;
    }
    return new SimpleReferenceType(Helpers.nameNode(defaultElementName), Option.empty(), null);
  }

  // Longest prefix shared by all strings; a single string is returned whole
  public static String findCommonPrefix(List<String> strings) {
    // Null or empty input yields an empty prefix.
    if (strings == null || strings.isEmpty()) {
      return "";
    }
    if (strings.size() == 1) {
      return strings.get(0);
    }
    String reference = strings.get(0);
    // A null first string also yields an empty prefix.
    if (reference == null) {
      return "";
    }
    // Compares each position of the first string against every other string and cuts at the first
    // mismatch, null string or shorter string; e.g. ["abc","abd"] stops at index 2 and returns
    // "ab".
    for (int i = 0; i < reference.length(); i++) {
      char currentChar = reference.charAt(i);
      for (int j = 1; j < strings.size(); j++) {
        String currentString = strings.get(j);
        if (currentString == null || i >= currentString.length() || currentString.charAt(i) != currentChar) {
          return reference.substring(0, i);
        }
      }
    }
    // Reached when every other string starts with the whole first string, e.g. ["ab","abc"] gives
    // "ab".
    return reference;
  }
}
