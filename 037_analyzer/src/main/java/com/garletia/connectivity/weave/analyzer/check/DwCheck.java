/*
 * Declares one visit overload per analyzed element kind; DwElementType picks the overload by
 * casting the generic elements, and either argument may be null when the element exists in only
 * one API version.
 */
package com.garletia.connectivity.weave.analyzer.check;

import com.garletia.connectivity.analyzer.api.check.Check;
import com.garletia.connectivity.weave.analyzer.element.AnnotationDirectiveElement;
import com.garletia.connectivity.weave.analyzer.element.FunctionDirectiveElement;
import com.garletia.connectivity.weave.analyzer.element.ModuleElement;
import com.garletia.connectivity.weave.analyzer.element.TypeDirectiveElement;
import com.garletia.connectivity.weave.analyzer.element.VariableDirectiveElement;

import org.jspecify.annotations.Nullable;

/**
 * Every overload takes the old element first and the new element second.
 */
public interface DwCheck extends Check<DwElementType>  {

  void visit(@Nullable ModuleElement oldElement, @Nullable ModuleElement newElement);
  void visit(@Nullable VariableDirectiveElement oldElement, @Nullable VariableDirectiveElement newElement);
  void visit(@Nullable TypeDirectiveElement oldElement, @Nullable TypeDirectiveElement newElement);
  void visit(@Nullable FunctionDirectiveElement oldElement, @Nullable FunctionDirectiveElement newElement);
  void visit(@Nullable AnnotationDirectiveElement oldElement, @Nullable AnnotationDirectiveElement newElement);

}
