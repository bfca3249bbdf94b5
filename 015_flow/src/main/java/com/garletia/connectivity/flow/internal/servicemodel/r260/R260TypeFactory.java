/*
 * Assembles a DefaultTypeFactory from the same two handler lists as R256TypeFactory, except that
 * union types are handled by UnionTypeHandlerR260. That handler flattens nested unions of property
 * components and returns a single-element sequence without wrapping it in a union. It also fills a
 * blank description or label on the outer component from the resolved union's metadata. All
 * handlers share the one ComponentRegistry passed in.
 */
package com.garletia.connectivity.flow.internal.servicemodel.r260;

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

public class R260TypeFactory extends DefaultTypeFactory {
    /**
     * Delegates to the full constructor with TypeContext.STATIC, so callers that pass no context
     * get the static one.
     */
    public R260TypeFactory(ComponentRegistry componentRegistry, Patch patch, ObjectComponentsFactory.Serializer serializer) {
        this(componentRegistry, patch, serializer, TypeContext.STATIC);
    }

    /**
     * The typeContext reaches only the array handler, the patch only the intersection and
     * reference handlers, and the serializer only the object handler. The union handler needs just
     * the registry.
     */
    public R260TypeFactory(ComponentRegistry componentRegistry, Patch patch, ObjectComponentsFactory.Serializer serializer, TypeContext typeContext) {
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
                        new UnionTypeHandlerR260(componentRegistry)
                ),
                List.of(
                        new ObjectTypeHandler(componentRegistry, serializer),
                        new ReferenceTypeHandler(componentRegistry, patch)
                ));
    }
}
