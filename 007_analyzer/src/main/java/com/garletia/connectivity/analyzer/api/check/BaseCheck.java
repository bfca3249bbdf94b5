/*
 * Base for checks that keep the old and new elements they are visiting on a stack tagged by depth,
 * and turn them into differences when the visit ends. A subclass calls pushActive while handling
 * an element. visitEnd pops an entry only if its depth equals the current depth and passes it to
 * getDifferences, so only elements pushed at that depth produce differences.
 */
package com.garletia.connectivity.analyzer.api.check;

import com.garletia.connectivity.analyzer.api.element.Element;
import com.garletia.connectivity.analyzer.api.element.ElementType;

import java.io.Reader;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import org.jspecify.annotations.Nullable;
import org.revapi.AnalysisContext;
import org.revapi.Difference;

public abstract class BaseCheck<T extends Enum<T> & ElementType<T, C>, C extends Check<T>>
    implements Check<T> {

  protected static final String FORCE_OVERRIDE_MESSAGE = "Checks implementation must handle the relevant model elements";

  private @Nullable AnalysisContext analysisContext;
  private final Deque<ActiveElements<? extends Element>> activations;
  /**
   * Current nesting level, copied into each entry by pushActive. visitEnd lowers it by one per
   * call; nothing in this class raises it.
   */
  protected int depth;

  protected BaseCheck() {
    this.activations = new ArrayDeque<>();
  }

  protected record ActiveElements<T extends Element>(
      int depth,
      @Nullable T oldElement,
      @Nullable T newElement,
      Object... context) {

  }

  protected final <E extends Element> void pushActive(@Nullable E oldElement, @Nullable E newElement, Object... context) {
    ActiveElements<E> r = new ActiveElements<>(depth, oldElement, newElement, context);
    activations.push(r);
  }

  public final List<Difference> visitEnd() {
    try {
      // An entry tagged with another depth is left on the stack and the result is an empty list,
      // e.g. current depth 2 with the top entry tagged 1.
      ActiveElements<Element> activeElements = popIfActive();
      if (activeElements != null) {
        return getDifferences(activeElements);
      } else {
        return Collections.emptyList();
      }
    } finally {
      popIfActive();
      depth--;
    }
  }

  protected abstract List<Difference> getDifferences(ActiveElements<Element> activeElements);

  private <E extends Element> @Nullable ActiveElements<E> popIfActive() {
    return !activations.isEmpty() && activations.peek().depth == depth
        ? (ActiveElements<E>) activations.pop()
        : null;
  }

  @Override
  public void initialize(AnalysisContext analysisContext) {
    this.analysisContext = analysisContext;
  }

  protected @Nullable AnalysisContext getAnalysisContext() {
    return analysisContext;
  }

  @Override
  public @Nullable String getExtensionId() {
    return null;
  }

  @Override
  public @Nullable Reader getJSONSchema() {
    return null;
  }
}
