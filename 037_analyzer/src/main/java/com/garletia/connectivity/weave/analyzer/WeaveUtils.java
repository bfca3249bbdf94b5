/*
 * Unwraps DataWeave types before comparison: references are followed to the type they point to,
 * and when resolveIntersections is true intersection types are merged into one resolved type,
 * recursing until the result is neither a reference nor, if requested, an intersection.
 */
package com.garletia.connectivity.weave.analyzer;

import java.util.Arrays;
import java.util.List;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.parser.phase.listener.ParsingNotificationManager;
import org.mule.weave.v2.ts.IntersectionType;
import org.mule.weave.v2.ts.ReferenceType;
import org.mule.weave.v2.ts.TypeHelper;
import org.mule.weave.v2.ts.WeaveType;

import scala.collection.JavaConverters;

public class WeaveUtils {

    private WeaveUtils() {
    }

    public static DWType resolveWeaveType(DWType weaveType, boolean resolveIntersections) {
        if (weaveType instanceof ReferenceType) {
            return resolveWeaveType(((ReferenceType)weaveType).resolveType(), resolveIntersections);
        }
        // Casting to Object first lets this instanceof compile although the compiler sees no
        // relation between DWType and IntersectionType.
        if ((Object) weaveType instanceof IntersectionType && resolveIntersections) {
            return resolveWeaveType(resolveIntersection((WeaveType) weaveType), resolveIntersections);
        }
        return weaveType;
    }

    private static WeaveType resolveIntersection(WeaveType weaveType) {
        if ((Object) weaveType instanceof IntersectionType intersectionType) {
            // Each call builds a fresh TypeHelper and converts the Java member list to a Scala
            // list for resolveIntersection.
            TypeHelper helper = new TypeHelper(new ParsingNotificationManager());
            List<WeaveType> intersectionTypes = Arrays.stream(intersectionType.intersectionOf()).map(WeaveType.class::cast).toList();
            return helper.resolveIntersection(JavaConverters.asScalaBuffer(intersectionTypes).toList());
        }
        return weaveType;
    }

}
