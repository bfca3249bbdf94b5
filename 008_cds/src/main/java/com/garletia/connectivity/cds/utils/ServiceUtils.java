package com.garletia.connectivity.cds.utils;

import java.util.Optional;

import org.mule.weave.v2.module.javaplain.api.contribution.ServiceProvider;

/**
 * Thin helpers for resolving {@link ServiceProvider} lookups inside Mule function bodies.
 * Currently exposes a single {@code lookupService} that unwraps the {@link Optional} and
 * throws {@link IllegalStateException} on miss so consumer code can treat a missing
 * service as a fatal config error.
 */
public class ServiceUtils {

    private ServiceUtils() {
        // nop
    }

    /**
     * Nothing is cached. Each call asks the given provider again, so whichever provider a function
     * call receives decides the service returned.
     */
    public static <T> T lookupService(ServiceProvider serviceProvider, Class<T> serviceClass) {
        final Optional<T> service = serviceProvider.lookupCustomService(serviceClass);
        if (service.isEmpty()) {
            throw new IllegalStateException(serviceClass.getName() + " service not available");
        }
        return service.get();
    }
}
