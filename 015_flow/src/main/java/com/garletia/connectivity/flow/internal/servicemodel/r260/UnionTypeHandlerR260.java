/*
 * Adapts the base union handling for property components, whose nested unions are flattened into
 * one list of members. A sequence of one type resolves to that type itself. When a component is
 * resolved, its missing description and label are copied from the union's metadata. Unions that
 * are not property components use the base element logic unchanged.
 */
package com.garletia.connectivity.flow.internal.servicemodel.r260;

import com.garletia.connectivity.flow.api.servicemodel.Component;
import com.garletia.connectivity.flow.internal.servicemodel.ComponentRegistry;
import com.garletia.connectivity.flow.internal.servicemodel.handler.UnionTypeHandler;
import com.garletia.connectivity.linkweave.api.metadata.MetadataUtils;

import java.util.Arrays;
import java.util.List;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.UnionType;

/**
 * Handles union types with logic at R260 release.
 */
public class UnionTypeHandlerR260 extends UnionTypeHandler {
    public UnionTypeHandlerR260(ComponentRegistry componentRegistry) {
        super(componentRegistry);
    }

    @Override
    protected DWType[] unionElements(DWType type, boolean isPropertyComponent) {
        if (isPropertyComponent) { // component union
            if (type instanceof UnionType) {
                // we don't want nested unions for components: ( (A | B) | (C | D) ) should be simplified to ( A | B | C | D )
                final UnionType union = (UnionType) type;
                // Recursion ends at non-union members and keeps left-to-right order, so A | (B |
                // (C | D)) also yields [A, B, C, D].
                return Arrays.stream(union.unionOf()).flatMap(e -> Arrays.stream(unionElements(e, true)))
                        .toArray(DWType[]::new);
            }
            return new DWType[]{type};
        } else { // type union
            return super.unionElements(type, false);
        }
    }

    @Override
    protected void onComponentResolution(DWType resolvedUnion, Component outer) {
        addMissingMetadata(resolvedUnion, outer);
    }

    private void addMissingMetadata(DWType type, Component outer) {
        // A null or blank value is replaced even when the union has no description, in which case
        // it becomes null. A non-blank value set earlier is kept.
        if (outer.getDescription() == null || outer.getDescription().isBlank()) {
            outer.setDescription(MetadataUtils.getDescription(type).orElse(null));
        }
        if (outer.getLabel() == null || outer.getLabel().isBlank()) {
            outer.setLabel(MetadataUtils.getLabel(type).orElse(null));
        }
    }

    @Override
    protected DWType resolveUnionFromSeq(List<DWType> of) {
        // An empty list is not caught here and goes to the base implementation.
        if (of.size() == 1) { // a single element needs no union
            return of.get(0);
        } else {
            return super.resolveUnionFromSeq(of);
        }
    }
}
