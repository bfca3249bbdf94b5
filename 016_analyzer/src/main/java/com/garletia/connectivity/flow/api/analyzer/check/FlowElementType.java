/*
 * Maps each of the four flow element kinds to its FlowCheck visit overload. applyCheck casts the
 * generic old and new elements to the concrete element class, and that cast decides at compile
 * time which visit overload is called. A null element stays null through the cast, so a missing
 * side reaches the check unchanged.
 */
package com.garletia.connectivity.flow.api.analyzer.check;

import com.garletia.connectivity.analyzer.api.element.Element;
import com.garletia.connectivity.analyzer.api.element.ElementType;
import com.garletia.connectivity.flow.api.analyzer.element.ConnectorElement;
import com.garletia.connectivity.flow.api.analyzer.element.OperationElement;
import com.garletia.connectivity.flow.api.analyzer.element.TriggerElement;
import com.garletia.connectivity.flow.api.analyzer.element.TypeElement;

import org.jspecify.annotations.Nullable;

public enum FlowElementType implements ElementType<FlowElementType, FlowCheck> {

  /**
   * Each constant overrides applyCheck in its own body; an element of a different class than the
   * constant expects throws ClassCastException at the cast.
   */
  CONNECTOR {
    @Override
    public void applyCheck(FlowCheck check, @Nullable Element<FlowElementType> oldElement,
                           @Nullable Element<FlowElementType> newElement) {
      // Casting a null reference is allowed, so an old-only or new-only pair still reaches visit.
      check.visit((ConnectorElement) oldElement, (ConnectorElement) newElement);
    }
  },
  OPERATION {
    @Override
    public void applyCheck(FlowCheck check, @Nullable Element<FlowElementType> oldElement,
                           @Nullable Element<FlowElementType> newElement) {
      check.visit((OperationElement) oldElement, (OperationElement) newElement);
    }
  },
  TRIGGER {
    @Override
    public void applyCheck(FlowCheck check, @Nullable Element<FlowElementType> oldElement,
                           @Nullable Element<FlowElementType> newElement) {
      check.visit((TriggerElement) oldElement, (TriggerElement) newElement);
    }
  },
  TYPE {
    @Override
    public void applyCheck(FlowCheck check, @Nullable Element<FlowElementType> oldElement,
                           @Nullable Element<FlowElementType> newElement) {
      check.visit((TypeElement) oldElement, (TypeElement) newElement);
    }
  }
}
