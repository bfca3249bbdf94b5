/*
 * Answers API lookups from an AMF Document: findById goes straight to the document, while the
 * WebApi and the set of declared IDs are computed once in the constructor.
 */
package com.garletia.connectivity.codegen.internal.contexts;

import amf.apicontract.client.platform.model.domain.api.WebApi;
import amf.core.client.platform.model.document.Document;
import amf.core.client.platform.model.domain.DomainElement;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class ApiContextImpl implements ApiContext {

  private final Document document;
  private final WebApi api;
  private final Set<String> declared;

  public ApiContextImpl(Document document) {
    this.document = document;
    // The document must encode a WebApi; anything else fails here with ClassCastException.
    this.api = (WebApi) document.encodes();
    this.declared = document.declares().stream().map(DomainElement::id).collect(Collectors.toSet());
  }

  @Override
  public Optional<DomainElement> findById(String id) {
    return document.findById(id);
  }

  @Override
  public boolean wasDeclared(String id) {
    return declared.contains(id);
  }

  @Override
  public WebApi getApi() {
    return api;
  }
}
