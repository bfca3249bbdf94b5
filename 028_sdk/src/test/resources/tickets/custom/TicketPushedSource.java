package com.garletia.connectors.tickets.custom;

import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;

import org.mule.runtime.api.connection.ConnectionProvider;
import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.source.PollContext;
import org.mule.runtime.extension.api.runtime.source.PollingSource;
import org.mule.runtime.extension.api.runtime.source.SourceCallbackContext;
import org.mule.runtime.http.api.HttpConstants;

/**
 * The connector author's own trigger, which the descriptor's onTicketPushed names by fqn and the user adds to the
 * written project: each poll asks the tickets service for its tickets through the connector's connection and hands
 * the answer on as one item.
 */
public class TicketPushedSource extends PollingSource<String, HttpResponseAttributes> {

  @Connection
  private ConnectionProvider<RestConnection> connectionProvider;

  private RestConnection connection;

  @Override
  protected void doStart() throws MuleException {
    connection = connectionProvider.connect();
  }

  @Override
  protected void doStop() {
    connectionProvider.disconnect(connection);
  }

  @Override
  public void poll(PollContext<String, HttpResponseAttributes> pollContext) {
    Result<String, HttpResponseAttributes> tickets = connection
        .bodylessRequest(new RestRequestBuilder(connection.getBaseUri(), "/tickets", HttpConstants.Method.GET), 30000,
                         MediaType.APPLICATION_JSON, null)
        .join();
    pollContext.accept(item -> item.setResult(tickets).setId("tickets"));
  }

  @Override
  public void onRejectedItem(Result<String, HttpResponseAttributes> result, SourceCallbackContext callbackContext) {}
}
