/*
 * Assembles a DefaultTypeFactory from two fixed handler lists that share one ComponentRegistry.
 * The first list holds nine handlers for any, scalar, date, array, intersection and union types,
 * and the second holds the object and reference handlers. Union types go to UnionTypeHandlerR256,
 * which keeps the base union behaviour and adds nothing when a component is resolved. The
 * remaining constructor arguments are routed only to the handlers that take them.
 */
package com.garletia.connectivity.flow.internal.servicemodel.r256;

import com.garletia.connectivity.flow.api.servicemodel.ObjectComponentsFactory;
import com.garletia.connectivity.flow.internal.servicemodel.ComponentRegistry;
import com.garletia.connectivity.flow.internal.servicemodel.DefaultTypeFactory;
import com.garletia.connectivity.flow.internal.servicemodel.Patch;
import com.garletia.connectivity.flow.internal.servicemodel.TypeContext;
import com.garletia.connectivity.flow.internal.servicemodel.handler.AnyTypeHandler;
import com.garletia.connectivity.flow.internal.servicemodel.handler.ArrayTypeHandler;
import com.garletia.connectivity.flow.internal.servicemodel.handler.BooleanTypeHandler;
import com.garletia.connectivity.flow.internal.servicemodel.handler.DateTimeTypeHandler;
import com.garletia.connectivity.flow.internal.servicemodel.handler.IntersectionTypeHandler;
import com.garletia.connectivity.flow.internal.servicemodel.handler.LocalDateTypeHandler;
import com.garletia.connectivity.flow.internal.servicemodel.handler.NumberTypeHandler;
import com.garletia.connectivity.flow.internal.servicemodel.handler.ObjectTypeHandler;
import com.garletia.connectivity.flow.internal.servicemodel.handler.ReferenceTypeHandler;
import com.garletia.connectivity.flow.internal.servicemodel.handler.StringTypeHandler;

import java.util.List;

public class R256TypeFactory extends DefaultTypeFactory {
    /**
     * Supplies TypeContext.STATIC as the type context when the caller gives none.
     */
    public R256TypeFactory(ComponentRegistry componentRegistry, Patch patch, ObjectComponentsFactory.Serializer serializer) {
        this(componentRegistry, patch, serializer, TypeContext.STATIC);
    }

    /**
     * Only the array handler receives typeContext. The patch goes to the intersection and
     * reference handlers, and the serializer goes only to the object handler. List.of yields
     * unmodifiable lists that keep the order written here.
     */
    public R256TypeFactory(ComponentRegistry componentRegistry, Patch patch, ObjectComponentsFactory.Serializer serializer, TypeContext typeContext) {
        super(componentRegistry,
                List.of(
                        new AnyTypeHandler(componentRegistry),
                        new ArrayTypeHandler(componentRegistry, typeContext),
                        new BooleanTypeHandler(componentRegistry),
                        new DateTimeTypeHandler(componentRegistry),
                        new IntersectionTypeHandler(componentRegistry, patch),
                        new LocalDateTypeHandler(componentRegistry),
                        new NumberTypeHandler(componentRegistry),
                        new StringTypeHandler(componentRegistry),
                        new UnionTypeHandlerR256(componentRegistry)
                ),
                List.of(
                        new ObjectTypeHandler(componentRegistry, serializer),
                        new ReferenceTypeHandler(componentRegistry, patch)
                ));
    }
}
