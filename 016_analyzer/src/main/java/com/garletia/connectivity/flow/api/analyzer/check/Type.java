/*
 * Maps each kind of model element to the matching Check.visit overload, so a caller that holds
 * elements only as the generic ModelElement type can dispatch to a check through the constant
 * returned by the element's getType().
 */
package com.garletia.connectivity.flow.api.analyzer.check;

import com.garletia.connectivity.flow.api.analyzer.element.ConnectorModelElement;
import com.garletia.connectivity.flow.api.analyzer.element.InputTypeModelElement;
import com.garletia.connectivity.flow.api.analyzer.element.ModelElement;
import com.garletia.connectivity.flow.api.analyzer.element.OperationModelElement;

import org.jspecify.annotations.Nullable;

public enum Type {

    CONNECTOR {
        @Override
        public <T extends ModelElement> void applyCheck(Check check, @Nullable T oldElement,
            @Nullable T newElement) {
            check.visit((ConnectorModelElement) oldElement, (ConnectorModelElement) newElement);
        }
    },
    OPERATION {
        @Override
        public <T extends ModelElement> void applyCheck(Check check, @Nullable T oldElement,
            @Nullable T newElement) {
            check.visit((OperationModelElement) oldElement, (OperationModelElement) newElement);
        }
    },
    INPUT_TYPE {
        @Override
        public <T extends ModelElement> void applyCheck(Check check, @Nullable T oldElement,
            @Nullable T newElement) {
            check.visit((InputTypeModelElement) oldElement, (InputTypeModelElement) newElement);
        }
    };

    /**
     * Each constant casts both elements to its concrete class so the compiler binds the right
     * visit overload; a null element casts through unchanged, while an element of another class
     * throws ClassCastException.
     */
    public abstract <T extends ModelElement> void applyCheck(Check check, @Nullable T oldElement,
        @Nullable T newElement);

}
