package com.acme.model;

/**
 * A data class that the API returns.
 */
public class Order {

  public String id;
}
