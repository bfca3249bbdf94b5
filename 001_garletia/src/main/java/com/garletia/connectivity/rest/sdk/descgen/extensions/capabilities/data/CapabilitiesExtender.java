/*
 * Exposes the graph's capabilities property as an Optional, so an API without capabilities can
 * yield none.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.capabilities.data;

import com.garletia.amf.loader.AMFProperty;

import java.util.Optional;

public interface CapabilitiesExtender {

  @AMFProperty("http://a.ml/vocabularies/rest-sdk-open-api-extensions#capabilities")
  Optional<Capabilities> getCapabilities();
}
