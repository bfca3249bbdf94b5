/*
 * Holds the operation identifier that a capabilities entry names for testing a connection; the
 * value is bound through the constructor parameter annotation and kept unchanged.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.capabilities.data;

import com.garletia.amf.loader.AMFMapping;
import com.garletia.amf.loader.AMFProperty;

@AMFMapping("http://a.ml/vocabularies/rest-sdk-open-api-extensions#TestConnectionOperationId")
public class TestConnection {

  private final String operationId;

  public TestConnection(@AMFProperty("http://a.ml/vocabularies/rest-sdk-open-api-extensions#testConnectionOperationIdentifier") String operationId) {
    this.operationId = operationId;
  }

  public String getOperationId() {
    return operationId;
  }
}
