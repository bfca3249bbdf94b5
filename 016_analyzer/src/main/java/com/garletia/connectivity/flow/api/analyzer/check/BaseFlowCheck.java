/*
 * Base for flow checks. It makes the four visit methods final: each one increments the inherited
 * depth counter and then calls the matching doVisit hook. Subclasses override only the hooks for
 * the element kinds they handle. A hook left as it is throws IllegalStateException, so visiting a
 * kind the check does not handle fails at once. createDifference needs the analysis context, so
 * the check must be initialized first.
 */
package com.garletia.connectivity.flow.api.analyzer.check;

import com.garletia.connectivity.analyzer.api.check.BaseCheck;
import com.garletia.connectivity.flow.api.analyzer.FlowApiDifference;
import com.garletia.connectivity.flow.api.analyzer.element.ConnectorElement;
import com.garletia.connectivity.flow.api.analyzer.element.OperationElement;
import com.garletia.connectivity.flow.api.analyzer.element.TriggerElement;
import com.garletia.connectivity.flow.api.analyzer.element.TypeElement;

import java.util.Map;
import java.util.Objects;

import org.jspecify.annotations.Nullable;
import org.revapi.Difference;

public abstract class BaseFlowCheck extends BaseCheck<FlowElementType, FlowCheck> implements FlowCheck {

  /**
   * Gets the locale from the analysis context; requireNonNull throws a NullPointerException with
   * the given message if initialization has not set that context yet.
   */
  protected Difference createDifference(FlowApiDifference modelDifference, Map<String, String> attachments) {
    return modelDifference.createDifference(attachments,
                                            Objects.requireNonNull(getAnalysisContext(),
                                                                   "Initialize method must be called").getLocale());
  }

  @Override
  public final void visit(@Nullable ConnectorElement oldConnector, @Nullable ConnectorElement newConnector) {
    // Depth is raised before the hook runs, whether or not the hook records anything.
    depth++;
    doVisitConnector(oldConnector, newConnector);
  }

  /**
   * Default for kinds a check does not handle; overriding it is required for any check that
   * receives connector elements.
   */
  protected void doVisitConnector(@Nullable ConnectorElement oldConnector, @Nullable ConnectorElement newConnector) {
    throw new IllegalStateException("Checks implementation must handle the relevant model elements");
  }

  @Override
  public final void visit(@Nullable OperationElement oldOperation, @Nullable OperationElement newOperation) {
    depth++;
    doVisitOperation(oldOperation, newOperation);
  }

  @Override
  public final void visit(@Nullable TriggerElement oldTrigger, @Nullable TriggerElement newTrigger) {
    depth++;
    doVisitTrigger(oldTrigger, newTrigger);
  }

  @Override
  public final void visit(@Nullable TypeElement oldType, @Nullable TypeElement newType) {
    depth++;
    doVisitType(oldType, newType);
  }

  /**
   * The operation, trigger and type hooks share the same failing default as the connector hook.
   */
  protected void doVisitOperation(@Nullable OperationElement oldOperation, @Nullable OperationElement newOperation) {
    throw new IllegalStateException("Checks implementation must handle the relevant model elements");
  }

  protected void doVisitTrigger(@Nullable TriggerElement oldTrigger, @Nullable TriggerElement newTrigger) {
    throw new IllegalStateException("Checks implementation must handle the relevant model elements");
  }

  protected void doVisitType(@Nullable TypeElement oldType, @Nullable TypeElement newType) {
    throw new IllegalStateException("Checks implementation must handle the relevant model elements");
  }
}
