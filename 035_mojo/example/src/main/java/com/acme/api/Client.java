package com.acme.api;

/**
 * The API of the example connector.
 */
public interface Client {

  String ping();
}
