/*
 * Maps the capabilities node of the API graph onto an object whose optional test-connection entry
 * is exposed as an Optional, empty when the property is absent.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.capabilities.data;

import com.garletia.amf.loader.AMFMapping;
import com.garletia.amf.loader.AMFProperty;

import java.util.Optional;

@AMFMapping("http://a.ml/vocabularies/rest-sdk-open-api-extensions#Capabilities")
public class Capabilities {

  private final TestConnection testConnection;

  public Capabilities(@AMFProperty(value = "http://a.ml/vocabularies/rest-sdk-open-api-extensions#capabilitiesTestConnection", required = false) TestConnection testConnection) {
    this.testConnection = testConnection;
  }

  public Optional<TestConnection> getTestConnection() {
    return Optional.ofNullable(testConnection);
  }
}
