/*
 * Check interface for tests with one visit method for each TestElementType constant, so each
 * constant can dispatch to its own method and mocks can verify which method was called.
 */
package com.garletia.connectivity.analyzer.api;

import com.garletia.connectivity.analyzer.api.check.Check;
import com.garletia.connectivity.analyzer.api.element.Element;

import org.jspecify.annotations.Nullable;

interface TestCheck extends Check<TestElementType> {
  void visitTypeA(@Nullable Element<TestElementType> oldElement, @Nullable Element<TestElementType> newElement);

  void visitTypeB(@Nullable Element<TestElementType> oldElement, @Nullable Element<TestElementType> newElement);
}
