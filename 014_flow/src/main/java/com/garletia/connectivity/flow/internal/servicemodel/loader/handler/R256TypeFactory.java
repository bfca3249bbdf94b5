/*
 * Sets up a DefaultTypeFactory with a fixed handler set that uses the R256 union handler. One
 * caller-supplied Patch is shared by the intersection and reference handlers. Dispatch takes the
 * first match, so the list order here sets priority, and all handlers share the given registry.
 */
package com.garletia.connectivity.flow.internal.servicemodel.loader.handler;

import com.garletia.connectivity.flow.internal.servicemodel.loader.r256.Patch;

import java.util.List;

public class R256TypeFactory extends DefaultTypeFactory {

  public R256TypeFactory(ComponentRegistry componentRegistry, Patch patch) {
    super(componentRegistry, List.of(new AnyTypeHandler(componentRegistry),
        new ArrayTypeHandler(componentRegistry), new BooleanTypeHandler(componentRegistry),
        new DateTimeTypeHandler(componentRegistry),
        new IntersectionTypeHandler(componentRegistry, patch),
        new LocalDateTypeHandler(componentRegistry), new NumberTypeHandler(componentRegistry),
        new StringTypeHandler(componentRegistry),
        new UnionTypeHandlerR256(componentRegistry)),
        List.of(new ObjectTypeHandler(componentRegistry),
            new ReferenceTypeHandler(componentRegistry, patch)));
  }
}
