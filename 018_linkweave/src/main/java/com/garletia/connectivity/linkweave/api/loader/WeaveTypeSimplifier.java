/*
 * Rewrites a DataWeave type into a flatter equivalent. Object property values are simplified one
 * by one, intersections are merged into one type, and references and type selectors are replaced
 * by their simplified targets. Unions and array items are normalised through the library's
 * TypeHelper. After each rewrite, preserveMetadata copies over any metadata of the original type
 * whose name the result lacks. A thread-local set of reference names being expanded lets a
 * recursive type stop at the reference that loops back, so a reference is expanded at most once
 * along any one path.
 */
package com.garletia.connectivity.linkweave.api.loader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.mule.weave.v2.api.tooling.ts.DWMetadata;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.parser.phase.listener.ParsingNotificationManager;
import org.mule.weave.v2.ts.ArrayType;
import org.mule.weave.v2.ts.IntersectionType;
import org.mule.weave.v2.ts.KeyValuePairType;
import org.mule.weave.v2.ts.Metadata;
import org.mule.weave.v2.ts.ObjectType;
import org.mule.weave.v2.ts.SimpleReferenceType;
import org.mule.weave.v2.ts.TypeHelper;
import org.mule.weave.v2.ts.TypeSelectorType;
import org.mule.weave.v2.ts.UnionType;
import org.mule.weave.v2.ts.WeaveType;

import scala.collection.JavaConverters;
import scala.collection.immutable.Seq;

public class WeaveTypeSimplifier {

    /** Names of the references being simplified on this thread, so that a recursive type stops at its own reference. */
    private static final ThreadLocal<Set<String>> RESOLVING = ThreadLocal.withInitial(HashSet::new);

    private WeaveTypeSimplifier() {
    }

    public static DWType simplifyWeaveType(DWType weaveType) {
        return simplifyWeaveType(((WeaveType) weaveType));
    }

    /**
     * Types that match none of the cases below, such as primitives or functions, are returned
     * unchanged.
     */
    public static WeaveType simplifyWeaveType(WeaveType weaveType) {
        if (weaveType instanceof ObjectType) {
            return preserveMetadata(resolveObjectType(weaveType), weaveType );
        }
        if (weaveType instanceof IntersectionType) {
            // The merged intersection goes through simplifyWeaveType again, so whatever kind of
            // type the merge yields gets its matching rule.
            return simplifyWeaveType(preserveMetadata(resolveIntersection(weaveType), weaveType));
        }
        // Example: for type Node = {next: Node}, expanding Node records its name, the inner next:
        // Node finds the name already recorded and stays a reference, giving {next: Node}.
        if(weaveType instanceof SimpleReferenceType ref) {
            // A reference met again inside its own target (a recursive type) stays a reference.
            if (!RESOLVING.get().add(ref.getReferenceFQName())) {
                return weaveType;
            }
            // The name is removed in finally even when simplification throws, so a later call on
            // this thread, or a sibling property at the same level, can still expand the
            // reference.
            try {
                return preserveMetadata(simplifyWeaveType(ref.resolveType()), weaveType);
            } finally {
                RESOLVING.get().remove(ref.getReferenceFQName());
            }
        }
        if(weaveType instanceof UnionType) {
            // Union members are not simplified one by one here; only TypeHelper.resolveUnion is
            // applied.
            TypeHelper typeHelper = new TypeHelper(new ParsingNotificationManager());
            return preserveMetadata(typeHelper.resolveUnion(weaveType), weaveType);
        }
        if(weaveType instanceof TypeSelectorType typeSelectorType ) {
            return preserveMetadata(simplifyWeaveType(typeSelectorType.resolveType()), weaveType);
        }
        if(weaveType instanceof ArrayType) {
            TypeHelper typeHelper = new TypeHelper(new ParsingNotificationManager());
            // The item type is simplified and given the array's metadata, while the new ArrayType
            // itself starts without metadata; get() expects getArrayType to find an item type.
            WeaveType of = (WeaveType) typeHelper.getArrayType(weaveType).map(t -> preserveMetadata(simplifyWeaveType(t), weaveType)).get();
            return new ArrayType(of);
        }

        return weaveType;
    }

    /**
     * Names already on the result win, and original metadata is added only for missing names, e.g.
     * a result with typeId and an original with typeId and format gains only format; each original
     * entry must be a Metadata instance for the cast.
     */
    public static WeaveType preserveMetadata(WeaveType weaveType, WeaveType originalWeaveType) {
        Set<String> names = new HashSet<>();
        for (DWMetadata metadata : weaveType.getTypeMetadata()) {
            names.add(metadata.getName());
        }
        for (DWMetadata metadata : originalWeaveType.getTypeMetadata()) {
            if (!names.contains(metadata.getName())) {
                weaveType.withMetadata((Metadata) metadata);
            }
        }
        return weaveType;
    }

    private static WeaveType resolveObjectType(WeaveType weaveType) {
        if (weaveType instanceof ObjectType objectType) {
            // Each property keeps its key, optional and repeated flags while its value is
            // simplified recursively, and the rebuilt object keeps the closed and ordered flags
            // and every metadata entry.
            List<KeyValuePairType> newProperties = Arrays.stream(objectType.getProperties())
                    .map(KeyValuePairType.class::cast)
                    .map(kv -> new KeyValuePairType(
                                    kv.key(),
                                    simplifyWeaveType(kv.value()),
                                    kv.optional(),
                                    kv.repeated()
                            )
                    )
                    .toList();

            WeaveType resultObjectType = new ObjectType(
                    JavaConverters.asScalaBuffer(newProperties).toList(),
                    objectType.isClosed(),
                    objectType.isOrdered()
            );
            for (DWMetadata metadata : objectType.getTypeMetadata()) {
                resultObjectType = resultObjectType.withMetadata((Metadata) metadata);
            }
            return resultObjectType;
        }

        return weaveType;
    }

    public static WeaveType resolveIntersection(WeaveType weaveType) {
        if (weaveType instanceof IntersectionType intersectionType) {
            // Members are simplified before merging, so references and nested intersections inside
            // them are flattened before TypeHelper combines them.
            List<WeaveType> intersectionTypesList = new ArrayList<>();
            for (DWType wt : intersectionType.intersectionOf()) {
                intersectionTypesList.add(simplifyWeaveType((WeaveType) wt));
            }
            Seq<WeaveType> intersectionTypes = JavaConverters.asScalaBuffer(intersectionTypesList).toList();
            TypeHelper helper = new TypeHelper(new ParsingNotificationManager());
            return helper.resolveIntersection(intersectionTypes);
        }

        return weaveType;
    }

    /**
     * Same merge as resolveIntersection but without simplifying members first, so references
     * inside the members reach TypeHelper as they are.
     */
    public static WeaveType resolveIntersectionWithoutSimplification(WeaveType weaveType) {
        if (weaveType instanceof IntersectionType intersectionType) {
            List<WeaveType> intersectionTypesList = new ArrayList<>();
            for (DWType wt : intersectionType.intersectionOf()) {
                intersectionTypesList.add((WeaveType) wt);
            }
            Seq<WeaveType> intersectionTypes = JavaConverters.asScalaBuffer(intersectionTypesList).toList();
            TypeHelper helper = new TypeHelper(new ParsingNotificationManager());
            return helper.resolveIntersection(intersectionTypes);
        }

        return weaveType;
    }

}
