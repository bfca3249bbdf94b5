/*
 * Builds a DefaultTypeFactory whose handlers all share one component registry. The patch reaches
 * only the intersection and reference handlers. The first list holds the nine plain handlers, and
 * the second holds the object handler and the provider-capable reference handler.
 */
package com.garletia.connectivity.flow.internal.servicemodel.loader.handler;

import com.garletia.connectivity.flow.internal.servicemodel.loader.r256.Patch;

import java.util.List;

public class R256TypeFactory extends DefaultTypeFactory {

  public R256TypeFactory(ComponentRegistry componentRegistry, Patch patch) {
    // Each handler is constructed once here, so state kept inside a handler, such as the reference
    // cache, lasts as long as this factory.
    super(componentRegistry,
        List.of(new AnyTypeHandler(componentRegistry),
            new ArrayTypeHandler(componentRegistry),
            new BooleanTypeHandler(componentRegistry),
            new DateTimeTypeHandler(componentRegistry),
            new IntersectionTypeHandler(componentRegistry, patch),
            new LocalDateTypeHandler(componentRegistry),
            new NumberTypeHandler(componentRegistry),
            new StringTypeHandler(componentRegistry),
            new UnionTypeHandler(componentRegistry)),
        List.of(new ObjectTypeHandler(componentRegistry),
            new ReferenceTypeHandler(componentRegistry, patch)));
  }

}
