/*
 * Two element types for tests. Each applies a check by calling the matching TestCheck visit method
 * with the old and new elements unchanged, and either element may be null.
 */
package com.garletia.connectivity.analyzer.api;

import com.garletia.connectivity.analyzer.api.element.Element;
import com.garletia.connectivity.analyzer.api.element.ElementType;

import org.jspecify.annotations.Nullable;

enum TestElementType implements ElementType<TestElementType, TestCheck> {
  TYPE_A {
    @Override
    public void applyCheck(TestCheck check, @Nullable Element<TestElementType> oldElement,
        @Nullable Element<TestElementType> newElement) {
      check.visitTypeA(oldElement, newElement);
    }
  },
  TYPE_B {
    @Override
    public void applyCheck(TestCheck check, @Nullable Element<TestElementType> oldElement,
        @Nullable Element<TestElementType> newElement) {
      check.visitTypeB(oldElement, newElement);
    }
  }
}
