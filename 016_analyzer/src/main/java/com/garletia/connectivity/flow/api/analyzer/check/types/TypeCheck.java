package com.garletia.connectivity.flow.api.analyzer.check.types;

import com.garletia.connectivity.flow.api.analyzer.check.BaseFlowCheck;
import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.linkweave.api.loader.WeaveTypeSimplifier;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.ArrayType;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.IntersectionType;
import org.mule.weave.v2.api.tooling.ts.KeyType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.ReferenceType;
import org.mule.weave.v2.ts.WeaveType;

/**
 * Walks old and new types in parallel; subclasses override the compare methods to record findings.
 */
public abstract class TypeCheck extends BaseFlowCheck {
    /**
     * Holds a reference name only while that reference is being resolved.
     */
    private final Set<String> currentlyVisiting = new HashSet<>();

    /**
     * Holds the pair of old and new reference names while that pair is being compared.
     */
    private final Set<List<String>> currentlyComparing = new HashSet<>();

    protected void compareTypesRecursive(@Nullable final DWType oldType, @Nullable final DWType newType) {
        if (oldType == null || newType == null) {
            return;
        }
        final boolean isReference = oldType instanceof ReferenceType || newType instanceof ReferenceType;
        final List<String> referencePair = Arrays.asList(
                oldType instanceof ReferenceType oldRef ? oldRef.getReferenceFQName() : null,
                newType instanceof ReferenceType newRef ? newRef.getReferenceFQName() : null);
        if (isReference && !currentlyComparing.add(referencePair)) {
            return;
        }
        try {
            final DWType resolvedOldType = resolveIfReference(oldType);
            final DWType resolvedNewType = resolveIfReference(newType);
            // Both sides must be the same kind; mixed kinds fall through to compareTypes.
            if (resolvedOldType instanceof ObjectType o1 && resolvedNewType instanceof ObjectType o2) {
                compareObjectTypes(o1, o2);
            } else if (resolvedOldType instanceof ArrayType a1 &&
                    resolvedNewType instanceof ArrayType a2) {
                compareTypesRecursive(a1.arrayOf(), a2.arrayOf());
            }  else if (resolvedOldType instanceof IntersectionType i1 &&
                    resolvedNewType instanceof IntersectionType i2) {
                compareIntersectionTypes(i1, i2);
            }else {
               // The original, unresolved types are passed, not the resolved ones.
               compareTypes(oldType, newType);
            }
        } finally {
            if (isReference) {
                currentlyComparing.remove(referencePair);
            }
        }
    }

    /**
     * Properties are paired by key name; those only in one version are ignored, and the first old
     * property with a given name wins. Every key is assumed to be a KeyType.
     */
    protected void compareObjectTypes(final ObjectType oldObjectType, final ObjectType newObjectType) {
        final Set<String> oldFields = Arrays.stream(oldObjectType.getProperties())
                .map(f -> ((KeyType) f.getKey()).getName().toString())
                .collect(HashSet::new, Set::add, Set::addAll);
        for (final KeyValuePairType newProperty : newObjectType.getProperties()) {
            final String newFieldName = ((KeyType) newProperty.getKey()).getName().toString();
            if (oldFields.contains(newFieldName)) {
                Arrays.stream(oldObjectType.getProperties())
                        .filter(oldProp -> ((KeyType) oldProp.getKey()).getName().toString().equals(newFieldName))
                        .findFirst()
                        .ifPresent(oldProp -> compareTypesRecursive(oldProp.getValue(), newProperty.getValue()));
            }
        }
    }

    protected void compareIntersectionTypes(final IntersectionType oldIntersectionType, final IntersectionType newIntersectionType) {
        // Intersections are flattened and compared again, so one that resolves to an object is
        // compared by its properties. The cast assumes the WeaveType implementation.
        compareTypesRecursive(WeaveTypeSimplifier.resolveIntersection((WeaveType) oldIntersectionType), WeaveTypeSimplifier.resolveIntersection((WeaveType) newIntersectionType));
    }

    /**
     * Perform the comparison when both types are neither object types, arrays nor intersection types.
     * For simple types nothing needs to be done.
     *
     * @param oldType the old type
     * @param newType the new type
     */
    private void compareTypes(final DWType oldType, final DWType newType) {
        // Default behaviour, for simple types: do nothing
    }

    /**
     * Resolves a type if it is a reference type
     * @param type the type
     * @return the resolved type if it was a reference type not already being resolved, and the same type otherwise
     */
    private DWType resolveIfReference(DWType type) {
        if (type instanceof ReferenceType referenceType) {
            final String referenceFQName = referenceType.getReferenceFQName();
            // It is not currently in the resolving, it is a fresh one
            if (currentlyVisiting.add(referenceFQName)) {
                try {
                    return TypeUtils.resolveReferenceType(type);
                }finally {
                    // Runs even when resolution throws, so a failed name is not left held.
                    currentlyVisiting.remove(referenceFQName);
                }
            }
        }
        return type;
    }
}
