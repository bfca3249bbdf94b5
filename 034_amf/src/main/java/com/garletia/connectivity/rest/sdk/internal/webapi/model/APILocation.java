package com.garletia.connectivity.rest.sdk.internal.webapi.model;

/**
 * Where an element of an API spec stands: its file and start and end positions.
 */
public class APILocation {

  private final String fileName;
  private final APIPosition start;
  private final APIPosition end;

  public APILocation(String fileName, APIPosition start, APIPosition end) {
    this.fileName = fileName;
    this.start = start;
    this.end = end;
  }

  public String getFileName() {
    return fileName;
  }

  public APIPosition getStart() {
    return start;
  }

  public APIPosition getEnd() {
    return end;
  }
}
