package com.garletia.connectors.tickets.custom;

import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;

import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.http.api.HttpConstants;

/**
 * The connector author's own operation, which the descriptor's countTickets names by fqn and the user adds to the
 * written project: it asks the tickets service for its tickets through the connector's connection and counts them.
 */
public class CountTicketsOperation {

  public String countTickets(@Connection RestConnection connection) {
    String tickets = connection
        .bodylessRequest(new RestRequestBuilder(connection.getBaseUri(), "/tickets", HttpConstants.Method.GET), 30000,
                         MediaType.APPLICATION_JSON, null)
        .join().getOutput();
    return (tickets.split("\"id\"", -1).length - 1) + " tickets";
  }
}
