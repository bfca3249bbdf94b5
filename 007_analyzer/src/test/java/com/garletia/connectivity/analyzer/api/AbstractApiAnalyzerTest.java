/*
 * Reusable JUnit contract tests for any AbstractApiAnalyzer subclass. A concrete subclass supplies
 * the analyzer factories, the expected extension id, the expected archive analyzer class, the
 * analyzer class and two distinct element types. The inherited tests check that the analyzer
 * reports its id and builds an archive analyzer bound to the given API. They also check that it
 * returns the package's own difference analyzer and passes the analysis context on to every
 * registered check. Each test creates its own analyzer, so no state is shared between tests.
 */
package com.garletia.connectivity.analyzer.api;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.instanceOf;
import static org.hamcrest.Matchers.is;
import static org.mockito.Mockito.verify;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.garletia.connectivity.analyzer.api.check.Check;
import com.garletia.connectivity.analyzer.api.element.Element;
import com.garletia.connectivity.analyzer.api.element.ElementType;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.revapi.API;
import org.revapi.AnalysisContext;
import org.revapi.ArchiveAnalyzer;
import org.revapi.DifferenceAnalyzer;
import org.revapi.PipelineConfiguration;

/**
 * T is an enum element type tied to the check type C, and A is the analyzer under test, so a
 * subclass binds all three at once.
 */
public abstract class AbstractApiAnalyzerTest<T extends Enum<T> & ElementType<T,
    C>, C extends Check<T>, A extends AbstractApiAnalyzer<T, C>> {

  protected abstract A createAnalyzer();

  protected abstract A createAnalyzer(Iterable<C> checks);

  protected abstract String getExpectedExtensionId();

  protected abstract Class<? extends ArchiveAnalyzer<Element<T>>> getExpectedArchiveAnalyzerClass();

  /**
   * Used only to register the analyzer in the Revapi pipeline configuration that
   * initializesContext builds.
   */
  protected abstract Class<A> getAnalyzerClass();

  // An element type
  protected abstract T getFirstElementType();

  // A different element type
  protected abstract T getSecondElementType();

  @Test
  void returnsExtensionId() {
    A analyzer = this.createAnalyzer();

    assertThat(analyzer.getExtensionId(), is(this.getExpectedExtensionId()));
  }

  @Test
  void returnsArchiveAnalyzer() {
    A analyzer = this.createAnalyzer();
    API api = API.builder().build();

    ArchiveAnalyzer<Element<T>> archiveAnalyzer = analyzer.getArchiveAnalyzer(api);

    assertThat(archiveAnalyzer, instanceOf(this.getExpectedArchiveAnalyzerClass()));
    // The archive analyzer must keep the exact API instance it was created for.
    assertThat(archiveAnalyzer.getApi(), equalTo(api));
  }

  @Test
  void returnsDifferenceAnalyzer() {
    A analyzer = this.createAnalyzer();

    // Null old and new archive analyzers are passed, and only the returned type is checked, so
    // creating the difference analyzer must not fail on null arguments.
    DifferenceAnalyzer<Element<T>> differenceAnalyzer = analyzer.getDifferenceAnalyzer(null,
        null);

    assertThat(differenceAnalyzer,
        instanceOf(com.garletia.connectivity.analyzer.api.difference.DifferenceAnalyzer.class));
  }

  /**
   * Subclasses return a mock check whose interest is the given element type, so the test can later
   * verify the calls made on it.
   */
  protected abstract C createMockCheck(T elementType);

  @Test
  void initializesContext() {
    // Two checks with different element types show that initialization reaches checks of each
    // interest, not just those of one type.
    C check1 = this.createMockCheck(this.getFirstElementType());
    C check2 = this.createMockCheck(this.getSecondElementType());
    List<C> checks = new ArrayList<>();
    checks.add(check1);
    checks.add(check2);
    A analyzer = this.createAnalyzer(checks);
    AnalysisContext analysisContext = AnalysisContext.builder(PipelineConfiguration.builder().withAnalyzers(
        this.getAnalyzerClass()).build()).build();
    // copyWithConfiguration returns a new context holding a connectorName property, so the
    // variable is reassigned and that copy is the one the checks must receive.
    analysisContext = analysisContext.copyWithConfiguration(JsonNodeFactory.instance.objectNode()
        .put("connectorName", "connectorName"));

    analyzer.initialize(analysisContext);

    // checks are initialized
    verify(check1).initialize(analysisContext);
    verify(check2).initialize(analysisContext);
  }

}
