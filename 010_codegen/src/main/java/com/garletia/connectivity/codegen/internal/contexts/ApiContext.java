package com.garletia.connectivity.codegen.internal.contexts;

import amf.apicontract.client.platform.model.domain.api.WebApi;
import amf.core.client.platform.model.domain.DomainElement;

import java.util.Optional;

/**
 * A context object for the current API specification.
 */
public interface ApiContext {

  /**
   * Returns an element in the API that matches the given ID.
   *
   * @param id The ID to search for
   * @return The found element, if any
   */
  Optional<DomainElement> findById(String id);

  /**
   * Indicates whether an ID was explicitly declared in the specification.
   *
   * @param id The ID to look for
   * @return true if ID was found
   */
  boolean wasDeclared(String id);

  /**
   * Returns the AMF encoded representation of the WebApi.
   *
   * @return The web API
   */
  WebApi getApi();
}
