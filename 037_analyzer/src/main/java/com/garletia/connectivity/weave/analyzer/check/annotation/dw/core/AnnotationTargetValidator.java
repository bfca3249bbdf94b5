package com.garletia.connectivity.weave.analyzer.check.annotation.dw.core;

import com.garletia.connectivity.analyzer.api.difference.AttachmentUtils;
import com.garletia.connectivity.weave.analyzer.AstUtils;
import com.garletia.connectivity.weave.analyzer.DwApiDifference;
import com.garletia.connectivity.weave.analyzer.FullQualifiedName;
import com.garletia.connectivity.weave.analyzer.check.annotation.BaseAnnotatedElementValidator;
import com.garletia.connectivity.weave.analyzer.element.DwBaseElement;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.mule.weave.v2.api.tooling.ast.DWAstNodeKind;
import org.revapi.Difference;

/**
 * Validates the {@code dw::Core::AnnotationTarget} annotation usage on annotation directives.
 *
 * Reports:
 * - ANNOTATION_USAGE_ADDED when an annotation with a restricted targets set is added
 * - ANNOTATION_USAGE_REMOVED when a restricted targets set is removed (annotation becomes available to more sites)
 * - PARAMETER_CHANGED when targets are removed (more restrictive) on same annotation
 */
public class AnnotationTargetValidator extends BaseAnnotatedElementValidator {

    private static final String TARGETS = "targets";
    /**
     * The full set of targets. A targets value equal to it, in any order under set equality,
     * counts as unrestricted and is never reported. Set.of is immutable, hence the HashSet copies
     * below.
     */
    private static final Set<String> ALL_VALID_TARGETS = Set.of(
        "Function",
        "Parameter",
        "Variable",
        "Import",
        "Type",
        "Version",
        "Namespace",
        "KeyType",
        "TypeExpression",
        "Expression",
        "Annotation"
    );

    public AnnotationTargetValidator() {
        super(
                new FullQualifiedName("dw::Core", "AnnotationTarget")
        );
    }

    @Override
    protected void doValidateAdded(DwBaseElement newElement, List<Difference> differences) {
        // When annotation is added, compare AnnotationTarget targets
        // Skip if no AnnotationTarget, or if it includes all valid targets (most general)
        // Report if targets is not ALL (restricted/specific subset)
        Optional<Set<String>> newTargets = AstUtils.extractParameterValuesFromNode(
                newElement,
                DWAstNodeKind.ANNOTATION_NODE(),
                getAnnotationFqn(),
                TARGETS,
                DWAstNodeKind.ANNOTATION_ARGUMENTS_NODE()
        );

        // An empty Optional means there is no AnnotationTarget usage, so nothing is reported. Any
        // other set, even one with extra unknown names, is reported as a restriction.
        if (newTargets.isPresent() && !newTargets.get().equals(ALL_VALID_TARGETS)) {
            differences.add(createAnnotationTargetAddedDifference(newElement.getPath(), newTargets.get()));
        }
    }

    @Override
    protected void doValidateRemoved(DwBaseElement oldElement, List<Difference> differences) {
        // Skip if old annotation didn't have AnnotationTarget, or if it included all valid targets (most general)
        Optional<Set<String>> oldTargets = AstUtils.extractParameterValuesFromNode(
                oldElement,
                DWAstNodeKind.ANNOTATION_NODE(),
                getAnnotationFqn(),
                TARGETS,
                DWAstNodeKind.ANNOTATION_ARGUMENTS_NODE()
        );

        if (oldTargets.isPresent() && !oldTargets.get().equals(ALL_VALID_TARGETS)) {
            // Old had specific targets, removing it makes it available everywhere
            // Calculate what new targets would be (all valid targets not in old set)
            Set<String> newlyAvailableTargets = new java.util.HashSet<>(ALL_VALID_TARGETS);
            // Example: an old set of {Function, Type} leaves the other nine targets as newly
            // available.
            newlyAvailableTargets.removeAll(oldTargets.get());
            
            // This can be empty when the old set held every valid target plus some unlisted name,
            // which fails the equality check above.
            if (!newlyAvailableTargets.isEmpty()) {
                differences.add(createAnnotationTargetRemovedDifference(oldElement.getPath(), newlyAvailableTargets));
            }
        }
    }

    @Override
    protected void doValidateChanged(DwBaseElement oldElement, DwBaseElement newElement, List<Difference> differences) {
        // get() throws NoSuchElementException if either side has no targets value, so this path
        // needs the annotation with targets in both versions.
        Set<String> oldTargets = AstUtils.extractParameterValuesFromNode(
                oldElement,
                DWAstNodeKind.ANNOTATION_NODE(),
                getAnnotationFqn(),
                TARGETS,
                DWAstNodeKind.ANNOTATION_ARGUMENTS_NODE()
        ).get();

        Set<String> newTargets = AstUtils.extractParameterValuesFromNode(
                newElement,
                DWAstNodeKind.ANNOTATION_NODE(),
                getAnnotationFqn(),
                TARGETS,
                DWAstNodeKind.ANNOTATION_ARGUMENTS_NODE()
        ).get();

        // Report if new targets is missing old targets (scope is restricted)
        // Use set comparison - array order doesn't matter
        Set<String> removedTargets = new java.util.HashSet<>(oldTargets);
        // Only narrowing is reported, since targets added in the new version widen use. Example:
        // old {Function, Type} and new {Function, Variable} yields {Type}.
        removedTargets.removeAll(newTargets);
        if (!removedTargets.isEmpty()) {
            differences.add(createTargetRemovedDifference(oldElement.getPath(), removedTargets));
        }
    }


    private Difference createTargetRemovedDifference(String path, Set<String> removedTargets) {
        String targetsString = getTargetsFromSet(removedTargets);
        // oldValue carries only the dropped targets, not the full old set.
        return DwApiDifference.PARAMETER_CHANGED.createDifference(
                AttachmentUtils.keyValues(
                        "path", path + "." + getAnnotationName() + ".targets",
                        "oldValue", targetsString
                ),
                Locale.getDefault()
        );
    }

    private Difference createAnnotationTargetAddedDifference(String path, Set<String> allowedTargets) {
        String targetsString = getTargetsFromSet(allowedTargets);
        return DwApiDifference.ANNOTATION_USAGE_ADDED.createDifference(
                AttachmentUtils.keyValues(
                        "path", path + "." + getAnnotationName(),
                        "newValue", targetsString
                ),
                Locale.getDefault()
        );
    }

    private Difference createAnnotationTargetRemovedDifference(String path, Set<String> newlyAvailableTargets) {
        String targetsString = getTargetsFromSet(newlyAvailableTargets);
        // newValue lists the targets that became usable, not the old restriction.
        return DwApiDifference.ANNOTATION_USAGE_REMOVED.createDifference(
                AttachmentUtils.keyValues(
                        "path", path + "." + getAnnotationName(),
                        "newValue", targetsString
                ),
                Locale.getDefault()
        );
    }

    /**
     * Sorted so the text does not depend on hash-set iteration order: {Type, Function} becomes
     * "Function, Type".
     */
    private String getTargetsFromSet(Set<String> targets) {
        return targets.stream()
                .sorted()
                .collect(Collectors.joining(", "));
    }
}
