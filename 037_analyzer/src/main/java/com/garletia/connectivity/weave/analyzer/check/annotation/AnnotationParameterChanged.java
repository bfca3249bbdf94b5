/*
 * Compares the parameter lists of annotation directives that are public in both API versions. Each
 * parameter is reduced to its name, a type string and whether it has a default, and the old and
 * new sets are matched by name. Type changes, dropped defaults and missing parameters are reported
 * first; parameters that are new by name are then reported as required or optional additions. All
 * findings for one annotation are stored together through pushActive and returned unchanged by
 * getDifferences.
 */
package com.garletia.connectivity.weave.analyzer.check.annotation;

import com.garletia.connectivity.analyzer.api.difference.AttachmentUtils;
import com.garletia.connectivity.analyzer.api.element.Element;
import com.garletia.connectivity.weave.analyzer.AstUtils;
import com.garletia.connectivity.weave.analyzer.DwApiDifference;
import com.garletia.connectivity.weave.analyzer.check.DwBaseCheck;
import com.garletia.connectivity.weave.analyzer.check.DwElementType;
import com.garletia.connectivity.weave.analyzer.element.AnnotationDirectiveElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ast.DWAstNode;
import org.mule.weave.v2.api.tooling.ast.DWAstNodeKind;
import org.mule.weave.v2.api.tooling.internal.DefaultDWAstNode;
import org.mule.weave.v2.parser.ast.header.directives.AnnotationParameterNode;
import org.revapi.Difference;

public class AnnotationParameterChanged extends DwBaseCheck {

  /**
   * Record equality covers all three fields, so collecting into a set drops only parameters that
   * are identical in name, type and default presence.
   */
  private record AnnotationParameter(String name, String type, boolean hasDefaultValue) {}

  public EnumSet<DwElementType> getInterest() {
    return EnumSet.of(DwElementType.ANNOTATION);
  }

  @Override
  protected void doVisitAnnotation(@Nullable AnnotationDirectiveElement oldElement, @Nullable AnnotationDirectiveElement newElement) {
    if (mustSkipComparisonCheck(oldElement, newElement)) {
      return;
    }

    // Both elements are non-null here because the skip check returned false; each element's model
    // is cast to an AST node.
    final Set<AnnotationParameter> oldParameters = collectAnnotationParameters((DWAstNode) oldElement.getModel());
    final Set<AnnotationParameter> newParameters = collectAnnotationParameters((DWAstNode) newElement.getModel());

    final List<Difference> differences = new ArrayList<>();

    // Changed and removed findings are added before added-parameter findings. Example: old (a:
    // String = "x") and new (a: Number, b: String) give TYPE_CHANGED for a, then
    // PARAMETER_NOW_REQUIRED for a, then PARAMETER_ADDED for b.
    checkChangedParameterTypeOrRemovedParameter(oldElement, oldParameters, newParameters, differences);
    checkAddedParametersWithoutDefaults(newElement, oldParameters, newParameters, differences);

    if (!differences.isEmpty()) {
      pushActive(oldElement, newElement, differences);
    }
  }

  private void checkChangedParameterTypeOrRemovedParameter(AnnotationDirectiveElement oldElement,
      Set<AnnotationParameter> oldParameters,
      Set<AnnotationParameter> newParameters,
      List<Difference> differences) {

    // Matching is by name only, so one parameter can yield both a type change and a now-required
    // difference. A name absent from the new set yields PARAMETER_REMOVED with the old name
    // attached.
    oldParameters.forEach(oldParam -> newParameters.stream()
        .filter(newParam -> newParam.name().equals(oldParam.name()))
        .findFirst()
        .ifPresentOrElse(newParam -> {
              if (!newParam.type().equals(oldParam.type())) {
                differences.add(createAnnotationDifference(oldElement.getPath(),
                    oldParam.type(),
                    "oldValue",
                    newParam.type(),
                    "newValue",
                    DwApiDifference.TYPE_CHANGED));
              }
              if (oldParam.hasDefaultValue() && !newParam.hasDefaultValue()) {
                differences.add(createAnnotationDifference(oldElement.getPath(),
                    oldParam.name(),
                    "oldValue",
                    DwApiDifference.PARAMETER_NOW_REQUIRED));
              }
            }, () -> differences.add(
                createAnnotationDifference(oldElement.getPath(),
                    oldParam.name(),
                    "oldValue",
                    DwApiDifference.PARAMETER_REMOVED))));

  }

  private void checkAddedParametersWithoutDefaults(AnnotationDirectiveElement newElement,
      Set<AnnotationParameter> oldParameters,
      Set<AnnotationParameter> newParameters,
      List<Difference> differences) {
    // Only names are compared, so a parameter whose type changed is not reported again as added.
    final Set<String> oldParameterNames = oldParameters.stream()
        .map(AnnotationParameter::name)
        .collect(Collectors.toSet());

    newParameters.stream()
        .filter(parameter -> !oldParameterNames.contains(parameter.name()))
        .forEach(parameter -> {
          // A new parameter without a default becomes PARAMETER_ADDED, and one with a default
          // becomes PARAMETER_OPTIONAL_ADDED.
          if (!parameter.hasDefaultValue()) {
            differences.add(createAnnotationDifference(newElement.getPath(),
                parameter.name(),
                "newValue",
                DwApiDifference.PARAMETER_ADDED));
          } else {
            differences.add(createAnnotationDifference(newElement.getPath(),
                parameter.name(),
                "newValue",
                DwApiDifference.PARAMETER_OPTIONAL_ADDED));
          }
        });
  }

  private Optional<String> getAnnotationParameterName(DWAstNode node) {
    return AstUtils.getChild(node, DWAstNodeKind.NAME_IDENTIFIER()).getValue();
  }

  /**
   * Uses the name of the first type-reference child when there is one. Otherwise it falls back to
   * the kind string of the first structured type child, so two different object types both yield
   * the object-type kind and compare equal in the type check.
   */
  private Optional<String> getAnnotationParameterType(DWAstNode node) {
    return Arrays.stream(node.getChildren())
        .filter(child -> child.getKind().equals(DWAstNodeKind.TYPE_REFERENCE_NODE()))
        .findFirst()
        .map(typeRef -> AstUtils.getChild(typeRef, DWAstNodeKind.NAME_IDENTIFIER()).getValue())
        .orElseGet(() -> Optional.of(getTypeNode(node).getKind()));
  }

  private DWAstNode getTypeNode(DWAstNode directiveNode) {
    Set<String> kinds = new HashSet<>();
    kinds.add(DWAstNodeKind.OBJECT_TYPE_NODE());
    kinds.add(DWAstNodeKind.FUNCTION_TYPE_NODE());
    kinds.add(DWAstNodeKind.INTERSECTION_TYPE_NODE());
    kinds.add(DWAstNodeKind.LITERAL_TYPE_NODE());
    kinds.add(DWAstNodeKind.UNION_TYPE_NODE());
    return AstUtils.getChild(directiveNode, kinds);
  }

  /**
   * Unwraps the tooling node to the parser's AnnotationParameterNode and reports whether its
   * default value is present; a node not built that way fails with ClassCastException.
   */
  private boolean getAnnotationParameterDefaultValue(DWAstNode node) {
    return ((AnnotationParameterNode)((DefaultDWAstNode) node).node()).defaultValue().nonEmpty();
  }

  private List<DWAstNode> getAnnotationParameters(DWAstNode rootElement) {
    return AstUtils.getChildren(AstUtils.getChild(rootElement, DWAstNodeKind.ANNOTATION_PARAMETERS_NODE()),
        DWAstNodeKind.ANNOTATION_PARAMETER_NODE());
  }

  private Set<AnnotationParameter> collectAnnotationParameters(DWAstNode rootElement) {
    // Calls get() on the name and the type, so each parameter node is expected to have a name
    // identifier and a resolvable type; otherwise NoSuchElementException propagates.
    return getAnnotationParameters(rootElement).stream()
        .map(parameterNode -> new AnnotationParameter(getAnnotationParameterName(parameterNode).get(),
            getAnnotationParameterType(parameterNode).get(),
            getAnnotationParameterDefaultValue(parameterNode)))
        .collect(Collectors.toSet());
  }

  // The attachment key is the given value label ("oldValue"/"newValue") and the attachment value is the name
  private Difference createAnnotationDifference(String path, String name, String value, DwApiDifference dwApiDifference) {
    return createDifference(dwApiDifference, AttachmentUtils.keyValues("path", path, value, name));
  }

  /**
   * Adds two label pairs after the path. For TYPE_CHANGED the old type sits under oldValue and the
   * new type under newValue, for example oldValue=String and newValue=Number.
   */
  private Difference createAnnotationDifference(String path, String oldName, String oldValue, String newName, String newValue, DwApiDifference dwApiDifference) {
    return createDifference(dwApiDifference, AttachmentUtils.keyValues("path", path, oldValue, oldName, newValue, newName));
  }

  @SuppressWarnings("unchecked")
  protected List<Difference> getDifferences(ActiveElements<Element> activeElements) {
    return (List<Difference>) activeElements.context()[0];
  }
}
