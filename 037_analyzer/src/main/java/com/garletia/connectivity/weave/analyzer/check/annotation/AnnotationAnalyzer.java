package com.garletia.connectivity.weave.analyzer.check.annotation;

import com.garletia.connectivity.weave.analyzer.AstUtils;
import com.garletia.connectivity.weave.analyzer.element.DwBaseElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ServiceLoader;
import java.util.Set;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ast.DWAstNodeKind;
import org.revapi.AnalysisContext;
import org.revapi.Difference;

public class AnnotationAnalyzer {

  /**
   * Loaded once at class initialization. A duplicate registration makes the class fail to
   * initialize.
   */
  private static final Map<String, AnnotatedUsageValidator> VALIDATORS = loadValidators();

  private static Map<String, AnnotatedUsageValidator> loadValidators() {
    return loadValidatorsFrom(ServiceLoader.load(AnnotatedUsageValidator.class));
  }

  /**
   * Builds the validator index and fails fast if two implementations claim the same annotation FQN.
   */
  static Map<String, AnnotatedUsageValidator> loadValidatorsFrom(Iterable<AnnotatedUsageValidator> validators) {
    Map<String, AnnotatedUsageValidator> result = new HashMap<>();

    // An empty iterable yields an empty map, and then compareAnnotations never reports anything.
    for (AnnotatedUsageValidator validator : validators) {
      String fqn = validator.getAnnotationFqn();
      // put returns the previous holder, so a second validator for the same name is detected
      // before the method returns.
      AnnotatedUsageValidator existing = result.put(fqn, validator);

      if (existing != null) {
        throw new IllegalStateException(
            "Multiple AnnotatedUsageValidator implementations registered for annotation '" + fqn + "': "
            + existing.getClass().getName() + " and " + validator.getClass().getName());
      }
    }

    return result;
  }

  /**
   * @return {@code true} when a validator has been registered for the given annotation FQN via
   * {@link java.util.ServiceLoader}.
   */
  public static boolean hasValidator(String annotationName) {
    return VALIDATORS.containsKey(annotationName);
  }

  private final AnalysisContext context;

  public AnnotationAnalyzer(AnalysisContext context) {
     this.context = Objects.requireNonNull(context);
  }

  /**
   * Compares the annotations with a registered validator on the old and new elements and returns the
   * differences reported by those validators.
   */
  public List<Difference> compareAnnotations(@Nullable DwBaseElement oldElement, @Nullable DwBaseElement newElement) {
    // Nothing to compare when neither version exists.
    if (oldElement == null && newElement == null) {
      return List.of();
    }

    final Set<String> oldAnnotations = AstUtils.collectFqnDirectiveNames(oldElement, DWAstNodeKind.ANNOTATION_NODE());
    final Set<String> newAnnotations = AstUtils.collectFqnDirectiveNames(newElement, DWAstNodeKind.ANNOTATION_NODE());

    final List<Difference> differences = new ArrayList<>();

    // We have to check the annotations which are present in the old or on the new model
    final Set<String> annotationsPresent = new HashSet<>();
    annotationsPresent.addAll(oldAnnotations);
    annotationsPresent.addAll(newAnnotations);

    // Check each annotation which has a custom validator
    annotationsPresent.retainAll(VALIDATORS.keySet());

    // Iteration order of the HashSet is unspecified, so the order of differences across
    // annotations is not stable.
    for (String annotationName : annotationsPresent) {
      AnnotatedUsageValidator validator = VALIDATORS.get(annotationName);

      if (validator != null) {
        boolean inOld = oldAnnotations.contains(annotationName);
        boolean inNew = newAnnotations.contains(annotationName);
        // The name came from the union, so at least one flag is true. The final else therefore
        // means present in both.
        if (!inOld && inNew) {
          // Annotation added (also covers the case where the directive is added together with the annotation on the same element)
          validator.validateAdded(newElement, differences);
        } else if (inOld && !inNew) {
          // Annotation removed
          validator.validateRemoved(oldElement, differences);
        } else {
          // Annotation present in both old and new model elements
          validator.validateChanged(oldElement, newElement, differences);
        }
      }
    }

    return differences;
  }

}
