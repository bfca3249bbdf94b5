package com.garletia.connectors.tickets.internal.source.refinement;

import com.garletia.connectors.tickets.internal.source.base.OnRecentTicketTriggerBase;

import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.util.MultiMap;

/**
 * The author's refinement of onRecentTicket (marked refined in the descriptor): expressions see the since
 * 2026-01-02 as parameters.since.
 */
public abstract class OnRecentTicketTriggerRefinement extends OnRecentTicketTriggerBase {

  @Override
  protected MultiMap<String, TypedValue<?>> getCustomParameterValues() {
    MultiMap<String, TypedValue<?>> values = new MultiMap<>();
    values.put("since", TypedValue.of("2026-01-02"));
    return values;
  }
}
