/*
 * Maps each analyzed element kind to the matching DwCheck visit overload, so generic dispatch code
 * can apply a check without knowing the concrete element classes.
 */
package com.garletia.connectivity.weave.analyzer.check;

import com.garletia.connectivity.analyzer.api.element.Element;
import com.garletia.connectivity.analyzer.api.element.ElementType;
import com.garletia.connectivity.weave.analyzer.element.AnnotationDirectiveElement;
import com.garletia.connectivity.weave.analyzer.element.FunctionDirectiveElement;
import com.garletia.connectivity.weave.analyzer.element.ModuleElement;
import com.garletia.connectivity.weave.analyzer.element.TypeDirectiveElement;
import com.garletia.connectivity.weave.analyzer.element.VariableDirectiveElement;

import org.jspecify.annotations.Nullable;

public enum DwElementType implements ElementType<DwElementType, DwCheck> {

  /**
   * Each constant casts both elements to its own concrete class before calling visit. Casting null
   * succeeds, so added or removed elements arrive with a null side, while an element of the wrong
   * class fails with ClassCastException.
   */
  MODULE {
    @Override
    public void applyCheck(DwCheck check, @Nullable Element oldElement, @Nullable Element newElement) {
      check.visit(((ModuleElement) oldElement), (ModuleElement) newElement);
    }
  },
  VARIABLE {
    @Override
    public void applyCheck(DwCheck check, @Nullable Element oldElement, @Nullable Element newElement) {
      check.visit((VariableDirectiveElement) oldElement, (VariableDirectiveElement) newElement);
    }
  },
  TYPE {
    @Override
    public void applyCheck(DwCheck check, @Nullable Element oldElement, @Nullable Element newElement) {
      check.visit((TypeDirectiveElement) oldElement, (TypeDirectiveElement) newElement);
    }
  },
  FUNCTION {
    @Override
    public void applyCheck(DwCheck check, @Nullable Element oldElement, @Nullable Element newElement) {
      check.visit((FunctionDirectiveElement) oldElement, (FunctionDirectiveElement) newElement);
    }
  },
  ANNOTATION {
    @Override
    public void applyCheck(DwCheck check, @Nullable Element oldElement, @Nullable Element newElement) {
      check.visit((AnnotationDirectiveElement) oldElement, (AnnotationDirectiveElement) newElement);
    }
  };

  /**
   * The type parameter only bounds the arguments to Element; each constant's override takes plain
   * Element and does the narrowing itself.
   */
  public abstract <T extends Element> void applyCheck(DwCheck check, @Nullable T oldElement, @Nullable T newElement);
}
