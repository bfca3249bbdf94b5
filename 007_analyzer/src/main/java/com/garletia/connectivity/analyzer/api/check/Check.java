/*
 * Contract for a check: the element types it wants to see, and the differences it reports when the
 * visit of an element ends.
 */
package com.garletia.connectivity.analyzer.api.check;

import com.garletia.connectivity.analyzer.api.element.ElementType;

import java.util.EnumSet;
import java.util.List;

import org.revapi.Difference;
import org.revapi.configuration.Configurable;

public interface Check<T extends Enum<T> & ElementType<T, ? extends Check<T>>> extends Configurable {

  EnumSet<T> getInterest();

  List<Difference> visitEnd();
}
