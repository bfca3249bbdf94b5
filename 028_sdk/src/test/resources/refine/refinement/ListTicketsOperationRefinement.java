/*
 * Changes the generated listTickets operation by overriding its main step so a missing since gets
 * a fixed default before the base operation runs.
 */
package com.garletia.connectors.tickets.internal.operation.refinement;

import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.operation.ConfigurationOverrides;
import com.garletia.connectivity.rest.commons.api.operation.RequestParameters;
import com.garletia.connectors.tickets.internal.operation.base.ListTicketsOperationBase;

import java.io.InputStream;
import java.util.Map;

import org.mule.runtime.extension.api.runtime.process.CompletionCallback;

/**
 * The author's refinement of listTickets (marked refined in the descriptor): without a since, it asks for the
 * tickets updated since 2026-01-02.
 */
public class ListTicketsOperationRefinement extends ListTicketsOperationBase {

  /**
   * Called by the generated base operation with the user's values; only since is changed on the
   * way through.
   */
  @Override
  protected void listTicketsMain(RestConfiguration config, RestConnection connection, String since,
                                 Map<String, Object> customParameterBindings, RequestParameters parameters,
                                 ConfigurationOverrides overrides, CompletionCallback<InputStream, Object> callback) {
    // Only a null since is replaced; a value the caller gives passes through unchanged, and every
    // other argument, the callback included, is forwarded as received.
    super.listTicketsMain(config, connection, since == null ? "2026-01-02" : since, customParameterBindings, parameters,
                          overrides, callback);
  }
}
