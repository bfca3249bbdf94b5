package com.garletia.connectivity.flow.api.analyzer.check;

import com.garletia.connectivity.flow.api.analyzer.element.ConnectorModelElement;
import com.garletia.connectivity.flow.api.analyzer.element.InputTypeModelElement;
import com.garletia.connectivity.flow.api.analyzer.element.OperationModelElement;

import java.util.EnumSet;
import java.util.List;

import org.jspecify.annotations.Nullable;
import org.revapi.Difference;
import org.revapi.configuration.Configurable;

/**
 * Checks are interested in visiting certain model elements, which allow to react to detected differences.
 * While each check reacts to a group of model elements, they will be responsible for analyzing the contents
 * of just one. As an example, a check that reacts to operation elements will only treat with the specific
 * operation that is being analyzed.
 * <p>
 * For every {@code visit} method that's invoked, a call to {@link #visitEnd()} will be performed.
 */
public interface Check extends Configurable {

    /**
     * The element types this check is visited for. Type.applyCheck maps each one to the matching
     * visit overload.
     */
    EnumSet<Type> getInterest();

    /**
     * Called once for each visit call. BaseCheck documents the result as possibly empty but never
     * null.
     */
    List<Difference> visitEnd();

    /**
     * Either element may be null. Each overload receives only elements of its own class.
     */
    void visit(@Nullable ConnectorModelElement oldElement, @Nullable ConnectorModelElement newElement);

    void visit(@Nullable OperationModelElement oldElement, @Nullable OperationModelElement newElement);

    void visit(@Nullable InputTypeModelElement oldElement, @Nullable InputTypeModelElement newElement);

}
