/*
 * Exposes the shared file-based content document repository through a lookup keyed by interface
 * class, with the map filled once in the constructor and each lookup returning the stored instance
 * or an empty Optional.
 */
package com.garletia.connectivity.cds.impl;

import com.garletia.connectivity.cds.impl.repository.FileBasedContentDocumentRepository;
import com.garletia.connectivity.cds.repository.ContentDocumentRepositoryInterface;

import java.util.HashMap;
import java.util.Optional;

import org.mule.weave.v2.module.javaplain.api.contribution.ServiceProvider;

/**
 * Supplies the content document repository as a custom service.
 */
public class DefaultContentDocumentServiceProvider implements ServiceProvider {

    private final HashMap<Class<?>, Object> services = new HashMap<>();

    public DefaultContentDocumentServiceProvider() {
        initServices();
    }

    private void initServices() {
        services.put(ContentDocumentRepositoryInterface.class, FileBasedContentDocumentRepository.getInstance());
    }

    @Override
    public <T> Optional<T> lookupCustomService(Class<T> service) {
        // A class with no entry gets null from the map, which cast passes through, so the caller
        // gets an empty Optional and no exception.
        return Optional.ofNullable(service.cast(services.get(service)));
    }
}
