/*
 * Contract tests for AbstractArchiveAnalyzer subclasses. A subclass supplies an archive analyzer
 * and the API it was built with. The tests check that new element forests carry that same API, and
 * that element discovery streams the children reported by the parent element, in the same order.
 */
package com.garletia.connectivity.analyzer.api;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.equalTo;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.garletia.connectivity.analyzer.api.element.Element;
import com.garletia.connectivity.analyzer.api.element.ElementType;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.revapi.API;
import org.revapi.base.BaseElementForest;

public abstract class AbstractArchiveAnalyzerTest<T extends Enum<T> & ElementType<T, ?>, A extends AbstractArchiveAnalyzer<T>> {

  /**
   * Must return an analyzer created with the same API instance that getApi returns.
   */
  protected abstract A getArchiveAnalyzer();

  protected abstract API getApi();

  @Test
  void createsNewElementForest() {
    A archiveAnalyzer = this.getArchiveAnalyzer();

    BaseElementForest<Element<T>> elementForest = archiveAnalyzer.newElementForest();

    assertThat(elementForest.getApi(), equalTo(this.getApi()));
  }

  @Test
  @SuppressWarnings("unchecked")
  void discoverElements() {
    A archiveAnalyzer = this.getArchiveAnalyzer();

    Element<T> childElement1 = (Element<T>) mock(Element.class);
    Element<T> childElement2 = (Element<T>) mock(Element.class);
    List<Element<T>> expectedElements = new ArrayList<>();
    expectedElements.add(childElement1);
    expectedElements.add(childElement2);

    Element<T> parentElement = (Element<T>) mock(Element.class);
    when(parentElement.discoverElements()).thenReturn(expectedElements);

    // Null is passed as the first argument, so discovery must rely only on the parent element's
    // own discoverElements result.
    List<Element<T>> actualElements = archiveAnalyzer.discoverElements(null, parentElement)
        .collect(Collectors.toList());

    // contains checks both the members and their order, so the stream must keep the list order.
    assertThat(actualElements, contains(childElement1, childElement2));
  }
}
