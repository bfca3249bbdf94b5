/*
 * Builds a type factory for this package by passing DefaultTypeFactory two fixed handler lists
 * that share one component registry. The first list covers any, array, boolean, date-time,
 * intersection, local date, number, string and union types. The second holds the object and
 * reference handlers. Only the object handler receives the serializer, and only the intersection
 * and reference handlers receive the patch.
 */
package com.garletia.connectivity.flow.internal.servicemodel.r262;

import com.garletia.connectivity.flow.api.servicemodel.ObjectComponentsFactory;
import com.garletia.connectivity.flow.internal.servicemodel.ComponentRegistry;
import com.garletia.connectivity.flow.internal.servicemodel.DefaultTypeFactory;
import com.garletia.connectivity.flow.internal.servicemodel.Patch;
import com.garletia.connectivity.flow.internal.servicemodel.handler.AnyTypeHandler;
import com.garletia.connectivity.flow.internal.servicemodel.handler.BooleanTypeHandler;
import com.garletia.connectivity.flow.internal.servicemodel.handler.DateTimeTypeHandler;
import com.garletia.connectivity.flow.internal.servicemodel.handler.IntersectionTypeHandler;
import com.garletia.connectivity.flow.internal.servicemodel.handler.LocalDateTypeHandler;
import com.garletia.connectivity.flow.internal.servicemodel.handler.NumberTypeHandler;
import com.garletia.connectivity.flow.internal.servicemodel.handler.ObjectTypeHandler;
import com.garletia.connectivity.flow.internal.servicemodel.handler.ReferenceTypeHandler;
import com.garletia.connectivity.flow.internal.servicemodel.handler.StringTypeHandler;
import com.garletia.connectivity.flow.internal.servicemodel.r260.UnionTypeHandlerR260;

import java.util.List;

public class R262TypeFactory extends DefaultTypeFactory {

  /**
   * componentRegistry, patch and serializer are handed straight to the handlers, and nothing here
   * checks them for null.
   */
  public R262TypeFactory(ComponentRegistry componentRegistry, Patch patch,
                         ObjectComponentsFactory.Serializer serializer) {
    // Arrays go through AnonymousElementArrayTypeHandler, so element types built by this factory
    // stay unnamed, and unions reuse UnionTypeHandlerR260 from the r260 package.
    super(componentRegistry,
          List.of(new AnyTypeHandler(componentRegistry),
                  new AnonymousElementArrayTypeHandler(componentRegistry),
                  new BooleanTypeHandler(componentRegistry),
                  new DateTimeTypeHandler(componentRegistry),
                  new IntersectionTypeHandler(componentRegistry, patch),
                  new LocalDateTypeHandler(componentRegistry),
                  new NumberTypeHandler(componentRegistry),
                  new StringTypeHandler(componentRegistry),
                  new UnionTypeHandlerR260(componentRegistry)),
          List.of(new ObjectTypeHandler(componentRegistry, serializer),
                  new ReferenceTypeHandler(componentRegistry, patch)));
  }
}
