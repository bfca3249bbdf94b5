package com.garletia.connectivity.flow.api.analyzer;

import com.garletia.connectivity.flow.api.analyzer.check.Check;
import com.garletia.connectivity.flow.api.analyzer.check.Type;
import com.garletia.connectivity.flow.api.analyzer.element.ModelElement;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import org.jspecify.annotations.Nullable;
import org.revapi.Difference;
import org.revapi.Report;
import org.revapi.Stats;
import org.revapi.base.BaseDifferenceAnalyzer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The difference analyzer.
 *
 * It performs model checks.
 *
 */
@SuppressWarnings({"rawtypes", "unchecked"})
class ModelDifferenceAnalyzer extends BaseDifferenceAnalyzer<ModelElement> {

    // Visits old and new element pairs depth-first and runs the checks registered for each pair's
    // type. Its state is per traversal, so one instance handles one traversal at a time.
    private static final Logger LOG = LoggerFactory.getLogger(ModelDifferenceAnalyzer.class);

    /** Type of check corresponding to a model element */
    private final Map<Type, List<Check>> checksByInterest;

    /** Stack of types of checks, to track as we are entering and exiting different trees of elements */
    private final Deque<Type> typeStack = new ArrayDeque<>();

    /** Whether we are on non existence or non descent mode, that is that we should not traverse the current tree. */
    private boolean nonExistenceMode;

    /** Roots of the old and new elements that triggered the non existence mode. */
    private ModelElement nonExistenceOldRoot;
    private ModelElement nonExistenceNewRoot;


    // This map is shared with ModelApiAnalyzer and is read here, never modified.
    ModelDifferenceAnalyzer(Map<Type, List<Check>> checksByInterest) {
        this.checksByInterest = checksByInterest;
    }

    @Override
    public void beginAnalysis(@Nullable ModelElement oldElement, @Nullable ModelElement newElement) {
        LOG.debug("Beginning analysis of {} and {}.", oldElement, newElement);

        // While in non-existence mode, nothing is checked and no type is pushed. endAnalysis skips
        // the matching pop for the same reason.
        if (nonExistenceMode) {
            LOG.trace("Analysis of {} and {} is not done as it has been traversed during non existence mode, marked at {} and {}",
                      oldElement, newElement, nonExistenceOldRoot, nonExistenceNewRoot);
        } else {

            // The root that turns on non-existence mode is still checked and pushed. Its pop
            // happens in endAnalysis after the mode is reset.
            checkElements(oldElement, newElement);

            // if for whatever reason, we should stop analyzing this tree, set the non existence mode up
            if (!isDescendRequired(oldElement, newElement)) {
                nonExistenceMode = true;
                // The root pair is later recognized by reference equality. One side may be null,
                // as when an element was added or removed.
                nonExistenceOldRoot = oldElement;
                nonExistenceNewRoot = newElement;
                LOG.trace("Starting non existence mode at {} and {} due to analyzer defines that it should not descend 'into' the two provided elements",
                          nonExistenceOldRoot, nonExistenceNewRoot);
            }
        }
    }

    /**
     * Perform the checks for the two elements.
     *
     * @param oldElement The old element, representing the old component version.
     * @param newElement The new element, representing the new component version.
     */
    private void checkElements(@Nullable ModelElement oldElement, @Nullable ModelElement newElement) {
        // Throws if both elements are null or their types differ.
        var type = getType(oldElement, newElement);

        typeStack.push(type);

        for (Check c : getChecksFor(type)) {
            // Timings are grouped by check class name.
            Stats.of(c.getClass().getName()).start();
            type.applyCheck(c, oldElement, newElement);
            Stats.of(c.getClass().getName()).end(oldElement, newElement);
        }
    }

    /**
     * Gets the types of the elements, ensuring that they are the same.
     *
     * @param oldElement The old element.
     * @param newElement The new element.
     *
     * @return The common type.
     */
    private Type getType(@Nullable ModelElement oldElement, @Nullable ModelElement newElement) {
        Type checkTypeOld = oldElement == null ? null : oldElement.getType();
        Type checkTypeNew = newElement == null ? null : newElement.getType();

        // Rules: two equal non-null types, or exactly one null, gives the single type. Both null,
        // or two different types, is an error.
        if (checkTypeOld == checkTypeNew) {
            if (checkTypeOld == null) {
                throw new IllegalStateException("At least one of the elements to check must be non null");
            }
        } else if (checkTypeOld != null && checkTypeNew != null) {
            throw new IllegalStateException(String.format("New and old elements must be of the same type. Found %s and %s", checkTypeOld, checkTypeNew));
        }
        return checkTypeOld != null ? checkTypeOld : checkTypeNew;
    }

    /**
     * Gets the checks for the given type of element.
     *
     * @param type The type for which we want the checks.
     *
     * @return The list of checks, that can be empty.
     */
    private List<Check> getChecksFor(Type type) {
        List<Check> checks = checksByInterest.get(type);
        return checks == null ? Collections.emptyList() : checks;
    }

    @Override
    public Report endAnalysis(@Nullable ModelElement oldElement, @Nullable ModelElement newElement) {
        LOG.trace("Ending analysis of {} and {}.", oldElement, newElement);

        // Identify the Check.Type of the elements
        var elementsType = getType(oldElement, newElement);
        LOG.trace("Check.Type identified: {}", elementsType);


        // if this was the root of the non existence mode, we should reset it
        if (oldElement == nonExistenceOldRoot && newElement == nonExistenceNewRoot) {
            // Reached at the root pair's own end, so the pop below matches the push from its
            // beginAnalysis.
            LOG.trace("Leaving non existence mode at {} and {}", nonExistenceOldRoot, nonExistenceNewRoot);
            nonExistenceMode = false;
            nonExistenceOldRoot = nonExistenceNewRoot = null;
        }

        // Inside a skipped subtree the report is empty, because no check sees the end of those
        // elements.
        List<Difference> differences = new ArrayList<>();
        if (!nonExistenceMode) {
            // Pops the type pushed by the matching beginAnalysis. Every check for that type
            // reports its differences when the element ends.
            getChecksFor(typeStack.pop()).forEach(c -> differences.addAll(c.visitEnd()));
        }

        // And finally return the report
        return new Report(differences, oldElement, newElement);

    }
}
