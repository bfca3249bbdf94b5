/*
 * Holds the request a dynamic list runs: the operation id naming an operation in the API model,
 * kept with its own source location so a failed lookup can point at it, and optional arguments
 * that bind values to that operation's parameters.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.dynamiclist;

import com.garletia.amf.loader.AMFMapping;
import com.garletia.amf.loader.AMFProperty;
import com.garletia.amf.loader.LocatedValue;
import com.garletia.amf.loader.Location;
import com.garletia.connectivity.rest.sdk.descgen.extensions.common.Argument;

import java.util.List;

@AMFMapping("http://a.ml/vocabularies/rest-sdk-open-api-extensions#Request")
public class Request {

  private final String operationId;
  private final List<Argument> arguments;
  private final Location operationIdLocation;

  public Request(
      @AMFProperty("http://a.ml/vocabularies/apiContract#operationId") LocatedValue<String> operationIdWithLocation,
      @AMFProperty(value = "http://a.ml/vocabularies/rest-sdk-open-api-extensions#arguments", required = false) List<Argument> arguments) {
    this.operationId = operationIdWithLocation.getValue();
    this.operationIdLocation = operationIdWithLocation.getLocation();
    // The vendor extension treats an empty argument list as no request bindings at all.
    this.arguments = arguments;
  }

  public String getOperationId() {
    return operationId;
  }

  public List<Argument> getArguments() {
    return arguments;
  }

  public Location getOperationIdLocation() {
    return operationIdLocation;
  }
}
