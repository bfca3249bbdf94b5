/*
 * Compares the targets argument of the annotation-target annotation between versions and appends
 * differences to the caller's list. Each hook extracts the argument's values as a set of strings
 * from the element's annotation node. For an added or removed usage it compares that set with the
 * fixed set of all valid targets; for a changed usage it compares the old and new sets. Four
 * private factories build each difference from a path and a sorted, comma-joined list of targets.
 */
package com.garletia.connectivity.weave.analyzer.check.annotation.dw.core;

import com.garletia.connectivity.analyzer.api.difference.AttachmentUtils;
import com.garletia.connectivity.weave.analyzer.AstUtils;
import com.garletia.connectivity.weave.analyzer.DwApiDifference;
import com.garletia.connectivity.weave.analyzer.FullQualifiedName;
import com.garletia.connectivity.weave.analyzer.check.annotation.BaseAnnotationUsageValidator;
import com.garletia.connectivity.weave.analyzer.element.DwBaseElement;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.mule.weave.v2.api.tooling.ast.DWAstNodeKind;
import org.revapi.Difference;

public class TargetAnnotationUsageValidator extends BaseAnnotationUsageValidator {

  /**
   * The full set of 11 target names; an argument equal to it in any order counts as no
   * restriction, since Set.equals ignores order.
   */
  private static final Set<String> ALL_VALID_TARGETS =
      Set.of("Function", "Parameter", "Variable", "Import", "Type", "Version", "Namespace", "KeyType", "TypeExpression",
          "Expression", "Annotation");

  private static final String TARGETS = "targets";

  public TargetAnnotationUsageValidator() {
    super(new FullQualifiedName("dw::Core", "AnnotationTarget"));
  }

  @Override
  protected void doValidateAdded(DwBaseElement newElement, List<Difference> differences) {
    // Empty when the node carries no targets argument, in which case nothing is reported.
    final Optional<Set<String>> newTargets =
        AstUtils.extractParameterValuesFromNode(newElement, DWAstNodeKind.ANNOTATION_NODE(), getAnnotationFqn(),
                                                TARGETS, DWAstNodeKind.ANNOTATION_ARGUMENTS_NODE());

    // Check if annotations with a different list than the actual list of targets.
    if (newTargets.isPresent() && !newTargets.get().equals(ALL_VALID_TARGETS)) {
      // Example: targets [Function, Variable] give a difference whose newValue is "Function,
      // Variable".
      differences.add(createAnnotationTargetAddedDifference(newElement.getPath(), newTargets.get()));
    }
  }

  @Override
  protected void doValidateRemoved(DwBaseElement oldElement, List<Difference> differences) {
    final Optional<Set<String>> oldTargets =
        AstUtils.extractParameterValuesFromNode(oldElement, DWAstNodeKind.ANNOTATION_NODE(), getAnnotationFqn(),
                                                TARGETS, DWAstNodeKind.ANNOTATION_ARGUMENTS_NODE());

    // Annotations declared with the same set of targets of all valid targets does not need
    // to be checked, because is the same behaviour to not declare the annotation at all since
    // the all valid targets is the default for the annotations.
    //
    if (oldTargets.isPresent() && !oldTargets.get().equals(ALL_VALID_TARGETS)) {
      // Computes the targets that become allowed once the restriction is gone; for example, old
      // targets {Function, Parameter} leave 9 of the 11 valid names.
      Set<String> newlyAvailableTargets = new HashSet<>(ALL_VALID_TARGETS);
      newlyAvailableTargets.removeAll(oldTargets.get());
      // Stays empty when the old set holds every valid name plus extra strings, so no difference
      // is added.
      if (!newlyAvailableTargets.isEmpty()) {
        differences.add(createAnnotationTargetRemovedDifference(oldElement.getPath(), newlyAvailableTargets));
      }
    }
  }

  @Override
  protected void doValidateChanged(DwBaseElement oldElement, DwBaseElement newElement, List<Difference> differences) {
    // Unlike the other hooks, both extractions must find a targets argument, because Optional.get
    // throws NoSuchElementException when it is absent.
    final Set<String> oldTargets =
        AstUtils.extractParameterValuesFromNode(oldElement, DWAstNodeKind.ANNOTATION_NODE(), getAnnotationFqn(),
                                                TARGETS, DWAstNodeKind.ANNOTATION_ARGUMENTS_NODE()).get();
    final Set<String> newTargets =
        AstUtils.extractParameterValuesFromNode(newElement, DWAstNodeKind.ANNOTATION_NODE(), getAnnotationFqn(),
                                                TARGETS, DWAstNodeKind.ANNOTATION_ARGUMENTS_NODE()).get();

    // Collects targets present only in the old set. For example, old {Function, Type} and new
    // {Function, Variable} give removed {Type} and added {Variable}, producing two differences.
    final Set<String> removedTargets = new HashSet<>(oldTargets);
    removedTargets.removeAll(newTargets);
    if (!removedTargets.isEmpty()) {
      differences.add(createTargetRemovedDifference(oldElement.getPath(), removedTargets));
    }

    final Set<String> addedTargets = new HashSet<>(newTargets);
    addedTargets.removeAll(oldTargets);
    if (!addedTargets.isEmpty()) {
      differences.add(createTargetAddedDifference(newElement.getPath(), addedTargets));
    }
  }

  /**
   * Reported as PARAMETER_CHANGED with the removed names as oldValue; the path ends in the
   * annotation name plus ".targets".
   */
  private Difference createTargetRemovedDifference(String path, Set<String> removedTargets) {
    String targetsString = getTargetsFromSet(removedTargets);
    return DwApiDifference.PARAMETER_CHANGED
        .createDifference(AttachmentUtils.keyValues("path", path + "." + getAnnotationName() + ".targets",
                                                    "oldValue", targetsString), Locale.getDefault());
  }

  private Difference createTargetAddedDifference(String path, Set<String> addedTargets) {
    String targetsString = getTargetsFromSet(addedTargets);
    return DwApiDifference.ANNOTATION_TARGET_ADDED
        .createDifference(AttachmentUtils.keyValues("path", path + "." + getAnnotationName() + ".targets",
                                                    "newValue", targetsString), Locale.getDefault());
  }

  /**
   * Used when the annotation is newly placed with a restricted set; the path stops at the
   * annotation name.
   */
  private Difference createAnnotationTargetAddedDifference(String path, Set<String> allowedTargets) {
    String targetsString = getTargetsFromSet(allowedTargets);
    return DwApiDifference.ANNOTATION_USAGE_ADDED
        .createDifference(AttachmentUtils.keyValues("path", path + "." + getAnnotationName(),
                                                    "newValue", targetsString), Locale.getDefault());
  }

  /**
   * Here newValue holds the targets unlocked by the removal, not the names that were removed.
   */
  private Difference createAnnotationTargetRemovedDifference(String path, Set<String> newlyAvailableTargets) {
    String targetsString = getTargetsFromSet(newlyAvailableTargets);
    return DwApiDifference.ANNOTATION_USAGE_REMOVED
        .createDifference(AttachmentUtils.keyValues("path", path + "." + getAnnotationName(),
                                                    "newValue", targetsString), Locale.getDefault());
  }

  /**
   * Sorting makes the text independent of HashSet iteration order, so {Type, Function} becomes
   * "Function, Type".
   */
  private String getTargetsFromSet(Set<String> targets) {
    return targets.stream().sorted().collect(Collectors.joining(", "));
  }
}
