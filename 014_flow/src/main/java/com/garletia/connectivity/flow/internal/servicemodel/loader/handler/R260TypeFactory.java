/*
 * Sets up a DefaultTypeFactory with the same handlers, in the same order, as the R256 factory,
 * except that unions go to the R260 handler. Instead of a caller-supplied Patch, the intersection
 * and reference handlers each get their own new Patch.
 */
package com.garletia.connectivity.flow.internal.servicemodel.loader.handler;

import com.garletia.connectivity.flow.internal.servicemodel.loader.r256.Patch;

import java.util.List;

public class R260TypeFactory extends DefaultTypeFactory {

  public R260TypeFactory(ComponentRegistry componentRegistry) {
    super(componentRegistry, List.of(new AnyTypeHandler(componentRegistry),
        new ArrayTypeHandler(componentRegistry), new BooleanTypeHandler(componentRegistry),
        new DateTimeTypeHandler(componentRegistry),
        new IntersectionTypeHandler(componentRegistry, new Patch()),
        new LocalDateTypeHandler(componentRegistry), new NumberTypeHandler(componentRegistry),
        new StringTypeHandler(componentRegistry),
        new UnionTypeHandlerR260(componentRegistry)),
        List.of(new ObjectTypeHandler(componentRegistry),
            new ReferenceTypeHandler(componentRegistry, new Patch())));
  }
}
