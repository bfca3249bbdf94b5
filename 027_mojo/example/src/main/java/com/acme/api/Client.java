package com.acme.api;

import com.acme.model.Order;

/**
 * The API of the example connector.
 */
public interface Client {

  Order order(String id);
}
