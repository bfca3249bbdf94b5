/*
 * Binds the abstract analyzer contract tests to the test fixtures. It uses the two TestElementType
 * values, mocked TestCheck instances and TestApiAnalyzer, and expects that analyzer's extension id
 * and archive analyzer class.
 */
package com.garletia.connectivity.analyzer.api;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.garletia.connectivity.analyzer.api.element.Element;

import java.util.EnumSet;

import org.revapi.ArchiveAnalyzer;

class ApiAnalyzerTest extends AbstractApiAnalyzerTest<TestElementType, TestCheck,
    TestApiAnalyzer> {

  @Override
  protected TestApiAnalyzer createAnalyzer() {
    return new TestApiAnalyzer();
  }

  @Override
  protected TestApiAnalyzer createAnalyzer(Iterable<TestCheck> checks) {
    return new TestApiAnalyzer(checks);
  }

  @Override
  protected String getExpectedExtensionId() {
    // Must match the id returned by TestApiAnalyzer.getExtensionId.
    return "test-analyzer";
  }

  @Override
  protected Class<? extends ArchiveAnalyzer<Element<TestElementType>>> getExpectedArchiveAnalyzerClass() {
    return TestArchiveAnalyzer.class;
  }

  @Override
  protected Class<TestApiAnalyzer> getAnalyzerClass() {
    return TestApiAnalyzer.class;
  }

  @Override
  protected TestElementType getFirstElementType() {
    return TestElementType.TYPE_A;
  }

  @Override
  protected TestElementType getSecondElementType() {
    return TestElementType.TYPE_B;
  }

  @Override
  protected TestCheck createMockCheck(TestElementType elementType) {
    TestCheck check = mock(TestCheck.class);
    // Only the interest is stubbed, to a set holding the single given type. Every other call on
    // the mock does nothing, so it can be verified later.
    when(check.getInterest()).thenReturn(EnumSet.<TestElementType>of(elementType));
    return check;
  }
}
