package com.garletia.connectivity.rest.sdk.templating.api;

/**
 * Immutable pairing of a severity kind with its text; neither field can change after construction.
 */
public class RestSdkMessage {

  public enum RestSdkMessageKind {
    WARNING, ERROR, INFO;
  }

  private final String message;
  private final RestSdkMessageKind kind;

  /**
   * @param kind One of [WARNING, ERROR, INFO]
   * @param message The content of the RestSdkMessage
   */
  public RestSdkMessage(RestSdkMessageKind kind, String message) {
    this.message = message;
    this.kind = kind;
  }

  public String getMessage() {
    return message;
  }

  public RestSdkMessageKind getKind() {
    return kind;
  }
}
