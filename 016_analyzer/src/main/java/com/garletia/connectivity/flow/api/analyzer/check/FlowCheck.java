/*
 * Visitor contract for flow checks, with one visit overload for each element kind. Each overload
 * takes the old and the new version of an element, and either one may be null; ConnectorRemoved
 * reads a null new side as absence.
 */
package com.garletia.connectivity.flow.api.analyzer.check;

import com.garletia.connectivity.analyzer.api.check.Check;
import com.garletia.connectivity.flow.api.analyzer.element.ConnectorElement;
import com.garletia.connectivity.flow.api.analyzer.element.OperationElement;
import com.garletia.connectivity.flow.api.analyzer.element.TriggerElement;
import com.garletia.connectivity.flow.api.analyzer.element.TypeElement;

import org.jspecify.annotations.Nullable;

public interface FlowCheck extends Check<FlowElementType> {

  void visit(@Nullable ConnectorElement oldConnector, @Nullable ConnectorElement newConnector);

  void visit(@Nullable OperationElement oldOperation, @Nullable OperationElement newOperation);

  void visit(@Nullable TriggerElement oldTrigger, @Nullable TriggerElement newTrigger);

  void visit(@Nullable TypeElement oldType, @Nullable TypeElement newType);
}
