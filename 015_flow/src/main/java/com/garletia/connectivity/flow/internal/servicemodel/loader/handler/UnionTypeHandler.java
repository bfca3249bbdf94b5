/*
 * Reduces a union type to a single component of one kind. It flattens nested unions and references
 * to unions, and drops null and any members. It then returns an Any primitive when nothing is left
 * or the members differ in Java class. Single-class string, boolean or number unions go straight
 * to the factory; other single-class unions are unified by the DataWeave TypeHelper and must stop
 * being a union or an exception is thrown.
 */
package com.garletia.connectivity.flow.internal.servicemodel.loader.handler;

import com.garletia.connectivity.flow.internal.servicemodel.model.Component;
import com.garletia.connectivity.flow.internal.servicemodel.model.PrimitiveTypeComponent;
import com.garletia.connectivity.linkweave.api.loader.TypeUtils;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.mule.weave.v2.api.tooling.ts.AnyType;
import org.mule.weave.v2.api.tooling.ts.BooleanType;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.NullType;
import org.mule.weave.v2.api.tooling.ts.NumberType;
import org.mule.weave.v2.api.tooling.ts.ReferenceType;
import org.mule.weave.v2.api.tooling.ts.StringType;
import org.mule.weave.v2.api.tooling.ts.UnionType;
import org.mule.weave.v2.parser.phase.listener.ParsingNotificationManager;
import org.mule.weave.v2.ts.TypeHelper;
import org.mule.weave.v2.ts.WeaveType;

import scala.collection.JavaConverters;
import scala.collection.Seq;

class UnionTypeHandler extends TypeHandler {

  UnionTypeHandler(ComponentRegistry componentRegistry) {
    super(componentRegistry);
  }

  @Override
  public boolean handles(DWType type) {
    return type instanceof UnionType;
  }

  @Override
  public String getTypeName() {
    return "UnionType";
  }

  @Override
  public Component make(DWType dwType, String typeName, Component outer, TypeFactory typeFactory) {
    if (!(dwType instanceof UnionType)) throw new AssertionError();

    // For example, String | Null | Any leaves only the String member.
    List<DWType> of = Arrays.stream(unionElements(dwType))
        .filter(e -> !(e instanceof NullType))
        .filter(e -> !(e instanceof AnyType))
        .toList();

    if (of.isEmpty()) {
      // The Any component is returned as built, without being registered here.
      return PrimitiveTypeComponent.builder().name("Any").build();
    }

    DWType headType = of.get(0);
    // Sameness is judged by Java class, so String | Number counts as mixed and reports to standard
    // error, while two object types share a class and pass on.
    boolean heterogeneous = of.stream()
        .anyMatch(element -> !element.getClass().equals(headType.getClass()));
    if (heterogeneous) {
      System.err.println("Error: Not Heterogeneous Union: please check type: " + typeName
                         + " in service: " + componentRegistry.getServiceComponent().getName());
      return PrimitiveTypeComponent.builder().name("Any").build();
    }

    if (headType instanceof StringType || headType instanceof BooleanType || headType instanceof NumberType) {
      // The member's simple class name is used as the type name here, not the name passed in.
      return typeFactory.make(headType, headType.getClass().getSimpleName(), outer);
    }

    TypeHelper helper = new TypeHelper(new ParsingNotificationManager());
    Seq<WeaveType> seq = JavaConverters.collectionAsScalaIterable(
        of.stream().map(element -> (WeaveType) element)
            .collect(Collectors.toList())).toSeq();
    // Only same-class, non-primitive members reach this point; if unification still leaves a
    // union, a RuntimeException names the type and the service.
    DWType resolvedUnion = helper.resolveUnion(helper.unify(seq));
    if (resolvedUnion instanceof UnionType) {
      throw new RuntimeException("Error: Not Able to simplify Union: `" + dwType
                                 + "` please check type: " + typeName
                                 + " in service: " + componentRegistry.getServiceComponent().getName());
    }

    return typeFactory.make(resolvedUnion, typeName, outer);
  }

  /**
   * Recursion flattens to leaves: A | (B | ref) where ref resolves to C | D yields A, B, C, D.
   */
  private DWType[] unionElements(DWType type) {
    DWType[] of;
    if (type instanceof UnionType union) {
      of = Arrays.stream(union.unionOf()).flatMap(e -> Arrays.stream(unionElements(e))).toArray(DWType[]::new);
    } else {
      if (type instanceof ReferenceType) {
        return unionElements(TypeUtils.resolveReferenceType(type));
      } else {
        of = new DWType[]{type};
      }
    }
    return of;
  }

}
