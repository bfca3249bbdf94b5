package com.garletia.connectivity.flow.api.analyzer.check;

import com.garletia.connectivity.flow.api.analyzer.ModelDifference;
import com.garletia.connectivity.flow.api.analyzer.element.ConnectorModelElement;
import com.garletia.connectivity.flow.api.analyzer.element.InputTypeModelElement;
import com.garletia.connectivity.flow.api.analyzer.element.ModelElement;
import com.garletia.connectivity.flow.api.analyzer.element.OperationModelElement;

import java.io.Reader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jspecify.annotations.Nullable;
import org.revapi.AnalysisContext;
import org.revapi.Difference;

/**
 * Base class for analysis checks.
 * <p>
 * Implement a new check by extending this class and implementing the {@link #doEnd()} method, along with
 * any of the {@code visit} methods relevant for the elements you are interested in.
 * <p>
 * The {@link #visitEnd()} method cannot be overridden, a call to {@link #doEnd()} is generated instead. A call
 * to {@link #doEnd()} signals that the visit to the subtree that the current check is responsible for
 * has finished.
 * <p>
 * Remember to override all the {@code visit} methods for the model elements your check will analyze. Failing
 * to do so results in an {@link IllegalStateException}.
 */
public abstract class BaseCheck implements Check {

    private static final String FORCE_OVERRIDE_MESSAGE =
        "Checks implementation must override the visit methods for the relevant model elements";

    /**
     * Stays null until initialize is called. Until then, createDifference fails with a
     * NullPointerException.
     */
    private @Nullable AnalysisContext analysisContext;

    /**
     * The old and new element recorded by pushActive, together with the visit depth at which they
     * were pushed. Either element may be null.
     */
    protected static class ActiveElements<T extends ModelElement> {

        private final int depth;

        public final @Nullable T oldElement;

        public final @Nullable T newElement;

        private ActiveElements(int depth, @Nullable T oldElement, @Nullable T newElement) {
            this.depth = depth;
            this.oldElement = oldElement;
            this.newElement = newElement;
        }

    }

    /**
     * Stack of activation records, most recent on top. A record is removed only when its depth
     * matches the depth of the visit that is ending.
     */
    private final Deque<ActiveElements<? extends ModelElement>> activations = new ArrayDeque<>();

    /**
     * Each final visit method increments this before calling its hook, and visitEnd decrements it,
     * so it counts the visits that are still open.
     */
    private int depth;

    /**
     * Records the elements being visited at the current depth, so that they can be retrieved later with
     * {@link #popIfActive()}.
     *
     * @param oldElement The old state of the element being visited.
     * @param newElement the current state of the element being visited.
     */
    protected final <T extends ModelElement> void pushActive(@Nullable T oldElement, @Nullable T newElement) {
        // Records the current depth. Call this from a doVisit hook, after the increment, so that
        // the matching visitEnd finds and pops the record.
        ActiveElements<T> activation = new ActiveElements<>(depth, oldElement, newElement);

        activations.push(activation);
    }

    @Override
    public final List<Difference> visitEnd() {
        // Popping and decrementing run in finally, so the stack and depth stay balanced even when
        // doEnd throws.
        try {
            return doEnd();
        } finally {
            // This must run before the decrement, because popIfActive compares the top record
            // against the depth of the visit that is ending.
            popIfActive();

            depth--;
        }
    }

    /**
     * This method is invoked to signal the end of the subtree for which this check is the root.
     *
     * @return a possibly empty, but never {@code null} list of differences.
     * @see #visitEnd()
     */
    protected abstract List<Difference> doEnd();

    /**
     * Pops the activation record pushed at the current visit depth, if there is one.
     *
     * @param <T> the type of the model element for which this check was activated.
     * @return the active record that was popped from the top of the stack or {@code null} if the stack is empty or if
     * the top record was activated at a different depth.
     * @see #visitEnd()
     */
    protected <T extends ModelElement> @Nullable ActiveElements<T> popIfActive() {
        // The depth test stops a visit that pushed nothing from popping an ancestor's record. The
        // raw cast is unchecked, so T must match the type that was pushed.
        return (!activations.isEmpty() && activations.peek().depth == depth)
            ? (ActiveElements<T>) (ActiveElements) activations.pop() : null;
    }

    public @Nullable String getExtensionId() {
        return null;
    }

    public @Nullable Reader getJSONSchema() {
        return null;
    }

    @Override
    public void initialize(AnalysisContext analysisContext) {
        this.analysisContext = analysisContext;
    }

    private @Nullable AnalysisContext getAnalysisContext() {
        return analysisContext;
    }

    /**
     * Convenience method to forward a call to create a new difference using the locale of the backing
     * {@link AnalysisContext}.
     *
     * @param modelDifference the difference type.
     * @param attachments the attachments of the difference.
     * @return the created difference.
     */
    protected Difference createDifference(ModelDifference modelDifference, Map<String, String> attachments) {
        // Fails with "Initialize method must be called" if initialize has not run yet.
        return modelDifference
            .createDifference(attachments, Objects.requireNonNull(getAnalysisContext(),
                "Initialize method must be called").getLocale());
    }

    @Override
    public final void visit(@Nullable ConnectorModelElement oldElement, @Nullable ConnectorModelElement newElement) {
        // Incremented before the hook, so a pushActive inside the hook records this visit's depth.
        depth++;

        doVisitConnector(oldElement, newElement);
    }

    protected void doVisitConnector(@Nullable ConnectorModelElement oldElement,
        @Nullable ConnectorModelElement newElement) {
        // Fails at the first visit if a check asks for this element type but does not override the
        // hook.
        throw new IllegalStateException(FORCE_OVERRIDE_MESSAGE);
    }

    @Override
    public final void visit(@Nullable OperationModelElement oldElement,
        @Nullable OperationModelElement newElement) {
        depth++;

        doVisitOperation(oldElement, newElement);
    }

    @Override
    public final void visit(@Nullable InputTypeModelElement oldElement, @Nullable InputTypeModelElement newElement) {
        depth++;

        doVisitInputType(oldElement, newElement);
    }

    protected void doVisitOperation(
        @Nullable OperationModelElement oldElement, @Nullable OperationModelElement newElement) {
        throw new IllegalStateException(FORCE_OVERRIDE_MESSAGE);
    }

    protected void doVisitInputType(
        @Nullable InputTypeModelElement oldElement, @Nullable InputTypeModelElement newElement) {
        throw new IllegalStateException(FORCE_OVERRIDE_MESSAGE);
    }

}
