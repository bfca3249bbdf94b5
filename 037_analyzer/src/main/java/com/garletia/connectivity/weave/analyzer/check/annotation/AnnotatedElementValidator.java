package com.garletia.connectivity.weave.analyzer.check.annotation;

import com.garletia.connectivity.weave.analyzer.element.DwBaseElement;

import java.util.List;

import org.revapi.Difference;

/**
 * Interface for validating annotations applied to elements.
 * Implementations of this interface are responsible for validating annotations by comparing changes
 * (additions, removals, and modifications) of annotations and reporting differences.
 */
public interface AnnotatedElementValidator {

    /**
     * Unique fully-qualified name of the annotation type handled by this validator.
     */
    String getAnnotationFqn();

    /**
     * Validate an annotation usage that existed only in the new version.
     * @param newElement New element bearing the annotation.
     * @param differences List of differences to be reported.
     */
    void validateAdded(DwBaseElement newElement, List<Difference> differences);

    /**
     * Validate an annotation usage that existed only in the old version.
     * @param oldElement Old element bearing the annotation.
     * @param differences List of differences to be reported.
     */
    void validateRemoved(DwBaseElement oldElement, List<Difference> differences);

    /**
     * Validate an annotation usage that is present in both versions.
     * @param oldElement Old element bearing the annotation.
     * @param newElement New element bearing the annotation.
     * @param differences List of differences to be reported.
     */
    void validateChanged(DwBaseElement oldElement, DwBaseElement newElement, List<Difference> differences);
}
