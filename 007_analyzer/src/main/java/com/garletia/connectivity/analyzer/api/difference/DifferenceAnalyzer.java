/*
 * Revapi difference analyzer that runs the checks registered for each old/new element pair Revapi
 * walks. beginAnalysis applies the checks for the pair's type and pushes that type; endAnalysis
 * pops it and collects the same checks' visitEnd differences. When one side of a pair is missing,
 * descent stops, and a non-existence mode skips all checks until the pair that started it ends.
 */
package com.garletia.connectivity.analyzer.api.difference;

import com.garletia.connectivity.analyzer.api.check.Check;
import com.garletia.connectivity.analyzer.api.element.Element;
import com.garletia.connectivity.analyzer.api.element.ElementType;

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

public class DifferenceAnalyzer<T extends Enum<T> & ElementType<T, C>, C extends Check<T>>
    extends BaseDifferenceAnalyzer<Element<T>> {

  private static final Logger LOG = LoggerFactory.getLogger(DifferenceAnalyzer.class);
  private final Map<T, List<C>> checksByInterest;
  /**
   * Holds one entry per pair begun outside non-existence mode, popped again in endAnalysis, so
   * begin and end calls must nest.
   */
  private final Deque<T> typeStack = new ArrayDeque<>();
  private boolean nonExistenceMode;
  /**
   * Compared by identity in endAnalysis to find the pair that closes non-existence mode.
   */
  private Element<T> nonExistenceOldRoot;
  private Element<T> nonExistenceNewRoot;

  public DifferenceAnalyzer(Map<T, List<C>> checksByInterest) {
    this.checksByInterest = checksByInterest;
  }

  @Override
  public void beginAnalysis(@Nullable Element<T> oldElement, @Nullable Element<T> newElement) {
    LOG.debug("Beginning analysis of {} and {}.", oldElement, newElement);

    if (nonExistenceMode) {
      LOG.trace(
          "Analysis of {} and {} is not done as it has been traversed during non existence mode, marked at {} and {}",
          oldElement,
          newElement,
          nonExistenceOldRoot,
          nonExistenceNewRoot);
    } else {
      checkElements(oldElement, newElement);

      // Tested after the checks have run, so the pair that starts the mode is itself checked and
      // its type pushed. Only pairs begun after it are skipped.
      if (!isDescendRequired(oldElement, newElement)) {
        nonExistenceMode = true;
        nonExistenceOldRoot = oldElement;
        nonExistenceNewRoot = newElement;

        LOG.trace(
            "Starting non existence mode at {} and {} due to analyzer defines that it should not descend 'into' the two provided elements",
            nonExistenceOldRoot,
            nonExistenceNewRoot);
      }
    }
  }

  private void checkElements(@Nullable Element<T> oldElement, @Nullable Element<T> newElement) {
    T type = getType(oldElement, newElement);
    typeStack.push(type);
    for (C c : getChecksFor(type)) {
      Stats.of(c.getClass().getName()).start();
      type.applyCheck(c, oldElement, newElement);
      Stats.of(c.getClass().getName()).end(oldElement, newElement);
    }
  }

  /**
   * Resolves the one type of a pair. A null old element and a new element of type X give X. Two
   * nulls, or two elements of different types, throw IllegalStateException.
   */
  private T getType(@Nullable Element<T> oldElement, @Nullable Element<T> newElement) {
    T checkTypeOld = oldElement == null ? null : oldElement.getType();
    T checkTypeNew = newElement == null ? null : newElement.getType();

    if (checkTypeOld == checkTypeNew) {
      if (checkTypeOld == null) {
        throw new IllegalStateException("At least one of the elements to check must be non null");
      }
    } else {
      if (checkTypeOld != null && checkTypeNew != null) {
        throw new IllegalStateException(
            String.format(
                "New and old elements must be of the same type. Found %s and %s",
                checkTypeOld, checkTypeNew));
      }
    }

    return checkTypeOld != null ? checkTypeOld : checkTypeNew;
  }


  private List<C> getChecksFor(T type) {
    List<C> checks = checksByInterest.get(type);
    // A type with no interested checks gets an empty list instead of null.
    return checks == null ? Collections.emptyList() : checks;
  }

  @Override
  public boolean isDescendRequired(
      @Nullable Element<T> oldElement, @Nullable Element<T> newElement) {
    // Once the mode is on, nothing descends any further.
    if (nonExistenceMode) {
      return false;
    }

    // only descend when both the old and the new element exist
    if (oldElement == null || newElement == null) {
      return false;
    }

    return true;
  }

  @Override
  public Report endAnalysis(
      @Nullable Element<T> oldElement, @Nullable Element<T> newElement) {
    LOG.trace("Ending analysis of {} and {}.", oldElement, newElement);
    T elementsType = getType(oldElement, newElement);
    LOG.trace("Check.Type identified: {}", elementsType);

    // The mode is cleared before the pop below. The root pair, which was pushed in beginAnalysis,
    // therefore has its type popped and its checks' visitEnd results collected.
    if (oldElement == nonExistenceOldRoot && newElement == nonExistenceNewRoot) {
      LOG.trace(
          "Leaving non existence mode at {} and {}", nonExistenceOldRoot, nonExistenceNewRoot);
      nonExistenceMode = false;
      nonExistenceOldRoot = null;
      nonExistenceNewRoot = null;
    }

    List<Difference> differences = new ArrayList<>();

    // elements inside a non-existence region were never pushed; its root was, and is popped here
    if (!nonExistenceMode) {
      // When calls nest, the popped type equals elementsType. Each check under that type adds its
      // visitEnd differences.
      getChecksFor(typeStack.pop())
          .forEach(c -> differences.addAll(c.visitEnd()));
    }

    // Inside non-existence mode this report has no differences.
    return new Report(differences, oldElement, newElement);
  }
}
