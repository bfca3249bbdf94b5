/*
 * Lists the names under which values are bound into expressions, so callers use a constant rather
 * than a literal; getBinding returns the exact name written in expression text.
 */
package com.garletia.connectivity.rest.commons.api.dw;

/**
 * The names under which values are bound for expressions.
 */
public enum DWBindings {

  PAYLOAD("payload"), ATTRIBUTES("attributes"), RESPONSE("response"), REQUEST("request"), BODY("body"),
  STATUS_CODE("statusCode"), REASON_PHRASE("reasonPhrase"), HEADERS("headers"), MEDIATYPE("mediaType"),
  PARAMETERS("parameters"), WATERMARK("watermark"), CONFIGURATION("configuration"), CONNECTION("connection"),
  QUERY("query"), PATH("path"), HEADER("header");

  private final String binding;

  DWBindings(String binding) {
    this.binding = binding;
  }

  public String getBinding() {
    return binding;
  }
}
