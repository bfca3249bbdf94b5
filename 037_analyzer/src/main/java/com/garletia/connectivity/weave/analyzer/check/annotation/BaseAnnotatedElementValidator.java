/*
 * A template-method base for annotation validators. Each public validate method is final: it
 * rejects a null element with an IllegalArgumentException that names the annotation, then hands
 * off to the matching abstract doValidate hook. Subclasses implement only those hooks and append
 * their findings to the caller's list. The qualified name given to the constructor supplies both
 * the local name used in messages and the identifier returned by getAnnotationFqn.
 */
package com.garletia.connectivity.weave.analyzer.check.annotation;

import com.garletia.connectivity.weave.analyzer.FullQualifiedName;
import com.garletia.connectivity.weave.analyzer.element.DwBaseElement;

import java.util.List;

import org.revapi.Difference;

/**
 * Base class for specific annotated element validators, handling null checks and providing access
 * to the name of the validated annotation.
 */
public abstract class BaseAnnotatedElementValidator implements AnnotatedElementValidator {

    private final FullQualifiedName fullQualifiedName;

    protected BaseAnnotatedElementValidator(FullQualifiedName fullQualifiedName) {
        this.fullQualifiedName = fullQualifiedName;
    }

    @Override
    public final void validateAdded(DwBaseElement newElement, List<Difference> differences) {
        // Fail fast here, so that subclass hooks never have to guard against a missing element
        // themselves.
        if (newElement == null) {
            throw new IllegalArgumentException("newElement must not be null when validating added annotation: " + getAnnotationName());
        }
        doValidateAdded(newElement, differences);
    }

    @Override
    public final void validateRemoved(DwBaseElement oldElement, List<Difference> differences) {
        if (oldElement == null) {
            throw new IllegalArgumentException("oldElement must not be null when validating removed annotation: " + getAnnotationName());
        }
        doValidateRemoved(oldElement, differences);
    }

    @Override
    public final void validateChanged(DwBaseElement oldElement, DwBaseElement newElement, List<Difference> differences) {
        // The old element is checked first, so if both are null the message refers to oldElement.
        if (oldElement == null) {
            throw new IllegalArgumentException("oldElement must not be null when validating changed annotation: " + getAnnotationName());
        }
        if (newElement == null) {
            throw new IllegalArgumentException("newElement must not be null when validating changed annotation: " + getAnnotationName());
        }
        doValidateChanged(oldElement, newElement, differences);
    }


    /**
     * Implementations may assume their element arguments are non-null, since the final wrappers
     * have already checked them.
     */
    protected abstract void doValidateAdded(DwBaseElement newElement, List<Difference> differences);

    protected abstract void doValidateRemoved(DwBaseElement oldElement, List<Difference> differences);

    protected abstract void doValidateChanged(DwBaseElement oldElement, DwBaseElement newElement, List<Difference> differences);

    /**
     * Subclasses such as AnnotationTargetValidator also use this local name when building
     * difference paths.
     */
    protected String getAnnotationName() {
        return fullQualifiedName.localName();
    }

    @Override
    public String getAnnotationFqn() {
        return fullQualifiedName.toString();
    }
}
