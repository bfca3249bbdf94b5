/*
 * Holds per-service model fixes loaded from a JSON resource and answers whether a given component
 * qualifies for one. Each fix is a set of component paths, or for dereferences a map from short
 * name to path sets. A query looks up the service patch by the registry's service component name.
 * It then finds the path of the outer component and tests membership, which depends on
 * `ComponentPath` equality and hashing. Services without an entry never qualify.
 */
package com.garletia.connectivity.flow.internal.servicemodel.loader.r256;

import com.google.gson.GsonBuilder;
import com.garletia.connectivity.flow.internal.servicemodel.loader.handler.TypeFactory;
import com.garletia.connectivity.flow.internal.servicemodel.model.Component;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.Data;

/**
 * Per-service fixes applied to the service model.
 */
@Data
public class Patch {

    /**
     * Keyed by service name.
     */
    private final Map<String, ServicePatch> services = new HashMap<>();

    public static Patch fromResource(String patchResourcePath) {
        try (var inputStream = Patch.class.getClassLoader().getResourceAsStream(patchResourcePath)) {
            if (inputStream == null) {
                throw new RuntimeException("Patch file not found: " + patchResourcePath);
            }
            var gson = new GsonBuilder()
                    .registerTypeAdapter(ComponentPath.class, new ComponentPath.ComponentPathTypeAdapter())
                    .create();
            try (var reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
                return gson.fromJson(reader, Patch.class);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public ServicePatch getServicePatch(String serviceName) {
        // Inserts and keeps an empty patch for an unknown service, so the map grows on lookup.
        return services.computeIfAbsent(serviceName, k -> new ServicePatch());
    }


    /**
     * True only if the service has a patch and the short name maps to a set containing the outer
     * component's path.
     */
    public boolean shouldExplodeReferenceType(String shortName, Component outer, TypeFactory typeFactory) {
        var componentRegistry = typeFactory.getComponentRegistry();
        var serviceName = componentRegistry.getServiceComponent().getName();
        if (!services.containsKey(serviceName)) {
            return false;
        }

        var path = componentRegistry.getPath(outer);
        var explodeReferenceTypes = services.get(serviceName).dereferences;
        // The null check covers patches read from JSON that omit the field; the no-argument
        // constructor never leaves it null.
        return explodeReferenceTypes != null && explodeReferenceTypes.containsKey(shortName) && explodeReferenceTypes.get(shortName).contains(path);
    }

    /**
     * Same lookup as above, against the soft intersection resolution set.
     */
    public boolean shouldApplySoftIntersectionResolution(Component outer, TypeFactory typeFactory) {
        var componentRegistry = typeFactory.getComponentRegistry();
        var serviceName = componentRegistry.getServiceComponent().getName();
        if (!services.containsKey(serviceName)) {
            return false;
        }

        var path = componentRegistry.getPath(outer);
        var softIntersectionResolution = services.get(serviceName).softIntersectionResolution;
        return softIntersectionResolution != null && softIntersectionResolution.contains(path);
    }

    /**
     * Same lookup, against the out-parameter set.
     */
    public boolean shouldApplyOutParameterSoftIntersectionResolution(Component outer, TypeFactory typeFactory) {
        var componentRegistry = typeFactory.getComponentRegistry();
        var serviceName = componentRegistry.getServiceComponent().getName();
        if (!services.containsKey(serviceName)) {
            return false;
        }

        var path = componentRegistry.getPath(outer);
        var outParameterIntersectionResolution = services.get(serviceName).outParameterIntersectionResolution;
        return outParameterIntersectionResolution != null && outParameterIntersectionResolution.contains(path);
    }

    public record ServicePatch(
            Map<String, Set<ComponentPath>> dereferences,
            Set<ComponentPath> softIntersectionResolution,
            Set<ComponentPath> outParameterIntersectionResolution) {
        public ServicePatch() {
            this(new HashMap<>(), new HashSet<>(), new HashSet<>());
        }

        public boolean isEmpty() {
            return dereferences.isEmpty() && softIntersectionResolution.isEmpty() && outParameterIntersectionResolution.isEmpty();
        }
    }
}
