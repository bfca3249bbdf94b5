/*
 * Registers the shared file-based repository as the implementation of the content document
 * repository interface, pairing the class from service() with the instance captured at
 * construction.
 */
package com.garletia.connectivity.cds.impl;

import com.garletia.connectivity.cds.impl.repository.FileBasedContentDocumentRepository;
import com.garletia.connectivity.cds.repository.ContentDocumentRepositoryInterface;

import org.mule.weave.v2.model.ServiceRegistration;

/**
 * Provides the default CDS content document registration.
 */
public class DefaultContentDocumentServiceRegistration implements ServiceRegistration<ContentDocumentRepositoryInterface> {

  private final ContentDocumentRepositoryInterface serviceInstance;

  public DefaultContentDocumentServiceRegistration() {
    // getInstance returns one static instance, so every registration and the service provider hand
    // out the same repository and see the same documents.
    serviceInstance = FileBasedContentDocumentRepository.getInstance();
  }

  @Override
  public Class<ContentDocumentRepositoryInterface> service() {
    return ContentDocumentRepositoryInterface.class;
  }

  @Override
  public ContentDocumentRepositoryInterface implementation() {
    return serviceInstance;
  }
}
