package com.garletia.connectivity.flow.api.servicemodel;

import com.garletia.connectivity.flow.api.model.SalesforceRelease;
import com.garletia.connectivity.flow.internal.servicemodel.ComponentRegistry;
import com.garletia.connectivity.flow.internal.servicemodel.TypeContext;
import com.garletia.connectivity.flow.internal.servicemodel.TypeFactory;
import com.garletia.connectivity.flow.internal.servicemodel.r256.R256TypeFactory;
import com.garletia.connectivity.flow.internal.servicemodel.r260.R260TypeFactory;
import com.garletia.connectivity.flow.internal.servicemodel.r262.R262TypeFactory;
import com.garletia.connectivity.linkweave.api.metadata.MetadataUtils;

import java.util.List;
import java.util.stream.Collectors;

import org.mule.weave.v2.api.tooling.ts.DWType;

/**
 * Factory for creating the relevant {@link Component}s for the given service
 * metadata.
 */
public class ObjectComponentsFactory {

    private final Serializer serializer;
    /**
     * Must stay in ascending release order, because getVersion takes the last entry that applies.
     */
    private static final List<SalesforceRelease> RELEASES_WITH_FACTORY = List.of(SalesforceRelease.R256,
            SalesforceRelease.R260, SalesforceRelease.R262);

    /**
     * Constructor for the {@link ObjectComponentsFactory} class.
     *
     * @param serializer Serializer implementation.
     */
    public ObjectComponentsFactory(Serializer serializer) {
        this.serializer = serializer;
    }

    // Builds the components for the given type under a root service component,
    // which is left out of the returned list.
    public List<Component> getComponents(SalesforceRelease release, String serviceId, DWType dwType) {
        // A fresh registry on each call, so components never carry over between calls.
        ComponentRegistry componentRegistry = new ComponentRegistry();
        TypeFactory factory = createTypeFactory(release, componentRegistry, serializer);
        ServiceComponent serviceComponent = ServiceComponent.builder().id(serviceId).build();
        // The service is registered first so that it can act as the outer of the top-level type.
        componentRegistry.registerComponent(serviceComponent);
        // The type id is null when the metadata carries none.
        factory.make(dwType, MetadataUtils.getTypeId(dwType).orElse(null), serviceComponent);
        // The service root is only scaffolding and is dropped from the result.
        return componentRegistry.getComponentsOrderedById().stream()
                .filter(component -> !(component instanceof ServiceComponent))
                .collect(Collectors.toList());
    }

    /**
     * Create a {@link TypeFactory} for the specified connector release.
     *
     * @param release Connector release.
     * @return TypeFactory instance.
     * @throws RuntimeException Release is unsupported.
     */
    private TypeFactory createTypeFactory(
            SalesforceRelease release,
            ComponentRegistry registry,
            Serializer serializer
    ) {
        SalesforceRelease version = getVersion(release);
        if (version == SalesforceRelease.R256) {
            return new R256TypeFactory(registry, null, serializer, TypeContext.DYNAMIC);
        }
        if (version == SalesforceRelease.R260) {
            return new R260TypeFactory(registry, null, serializer, TypeContext.DYNAMIC);
        }
        if (version == SalesforceRelease.R262) {
            // The R262 factory takes no TypeContext, unlike the older two.
            return new R262TypeFactory(registry, null, serializer);
        }
        // Reached only if a release is in RELEASES_WITH_FACTORY without a branch above.
        throw new RuntimeException(String.format("Cannot find a TypeFactory for release %s", release.getSuffix()));
    }

    private SalesforceRelease getVersion(SalesforceRelease release) {
        // Example: if both R256 and R260 apply to the given release, R260 is chosen.
        List<SalesforceRelease> factories = RELEASES_WITH_FACTORY.stream().filter(v -> v.appliesTo(release)).toList();
        if (factories.isEmpty()) {
            throw new RuntimeException(String.format("Cannot find a TypeFactory for release %s", release.getSuffix()));
        }
        return factories.get(factories.size() - 1);
    }

    /**
     * Serializer interface.
     */
    public interface Serializer {

        /**
         * Serialize the specified object.
         *
         * @param value Object to serialize.
         * @return String representation of the object.
         */
        String serialize(Object value);
    }


}
