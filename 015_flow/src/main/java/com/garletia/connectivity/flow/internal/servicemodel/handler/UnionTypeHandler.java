/*
 * Reduces a DataWeave union type to a single component. The union is flattened through nested
 * unions and references, null and Any members are dropped, and the remaining members must share
 * the class of the first resolved member. Boolean, plain string and plain number unions become
 * that member's type, and literal string or number unions become an enum component. Other members
 * are unified through the DataWeave TypeHelper and built as one type, after the subclass hook
 * onComponentResolution sees the unified type.
 */
package com.garletia.connectivity.flow.internal.servicemodel.handler;

import com.garletia.connectivity.flow.api.servicemodel.Component;
import com.garletia.connectivity.flow.api.servicemodel.EnumComponent;
import com.garletia.connectivity.flow.api.servicemodel.PrimitiveTypeComponent;
import com.garletia.connectivity.flow.api.servicemodel.PropertyComponent;
import com.garletia.connectivity.flow.internal.servicemodel.ComponentRegistry;
import com.garletia.connectivity.flow.internal.servicemodel.TypeFactory;
import com.garletia.connectivity.linkweave.api.loader.TypeUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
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

public abstract class UnionTypeHandler extends TypeHandler {

  public UnionTypeHandler(ComponentRegistry componentRegistry) {
    super(componentRegistry);
  }

  @Override
  public boolean handles(DWType dwType) {
    return dwType instanceof UnionType;
  }

  @Override
  public String getTypeName() {
    return "UnionType";
  }

  @Override
  public Component make(DWType dwType, String typeName, Component outer, TypeFactory typeFactory) {
    // Unlike the assert in the other handlers, this check runs even when assertions are disabled.
    if (!(dwType instanceof UnionType)) throw new AssertionError();

    var of = Arrays.stream(unionElements(dwType, outer instanceof PropertyComponent))
        .filter(e -> !(e instanceof NullType))
        .filter(e -> !(e instanceof AnyType))
        .toList();

    // For example, Null | Any leaves nothing, so the result is an Any primitive with no outer.
    if (of.isEmpty()) {
      return PrimitiveTypeComponent.builder().name("Any").build();
    }

    DWType headType = TypeUtils.resolveReferenceType(of.get(0));

    // The flag is true when any member's resolved class differs from the head's, as in String |
    // Number. The error goes to standard error and the union falls back to Any instead of failing.
    boolean notHeterogeneous = of.stream()
        .anyMatch(a -> !TypeUtils.resolveReferenceType(a).getClass().equals(headType.getClass()));
    if (notHeterogeneous) {
      System.err.println("Error: Not Heterogeneous Union: please check type: " + typeName + " in service: " + componentRegistry.getServiceComponent().getName());
      return PrimitiveTypeComponent.builder().name("Any").build();
    }

    if (headType instanceof BooleanType) {
      return typeFactory.make(headType, headType.getClass().getSimpleName(), outer);
    }

    if (!(headType instanceof StringType) && !(headType instanceof NumberType)) {
      // Object-like members go through unify and resolveUnion; a result that is still a union
      // could not be merged, so the build stops with an exception.
      DWType resolvedUnion = resolveUnionFromSeq(of);
      if (resolvedUnion instanceof UnionType) {
        throw new RuntimeException("Error: Not Able to simplify Union: `" + dwType + "` please check type: " + typeName + " in service: " + componentRegistry.getServiceComponent().getName());
      }

      onComponentResolution(resolvedUnion, outer);

      return typeFactory.make(resolvedUnion, typeName, outer);
    }

    // Only the head decides the enum branch, and it needs a literal value; the enum takes outer's
    // name and id, so outer must not be null here.
    if (isEnumType(headType)) {
      Map<String, String> enumValues = createEnumValues(of);
      EnumComponent enumComponent = EnumComponent.builder()
        .name(outer.getName())
        .outer(outer.getId())
        .enumValues(enumValues)
        .build();

      Component enumType = typeFactory.make(headType, headType.getClass().getSimpleName(), outer);
      // The element type is registered first so that the id of the component the registry returns
      // can be stored on the enum.
      enumType = this.componentRegistry.registerComponent(enumType);
      enumComponent.setElementType(enumType.getId());
      return enumComponent;
    }

    return typeFactory.make(headType, headType.getClass().getSimpleName(), outer);

  }

  private boolean isEnumType(DWType type) {
    if (type instanceof StringType t && t.getValue().isPresent()) {
      return true;
    }
    if (type instanceof NumberType t && t.getValue().isPresent()) {
      return true;
    }
    return false;
  }

  /**
   * Each literal string maps to itself and any other member maps to its toString. distinct runs
   * first because toMap throws on a repeated key, so "a" | "b" | "a" gives {a=a, b=b}.
   */
  private Map<String, String> createEnumValues(List<DWType> options) {
    return options.stream()
      .filter(Objects::nonNull)
      .map(option -> {
        if (option instanceof StringType && ((StringType) option).getValue().isPresent()) {
          return (String) ((StringType) option).getValue().get();
        } else {
          return option.toString();
        }
      })
      .distinct()
      .collect(Collectors.toMap(
        item -> item,
        item -> item
      ));
  }

  protected abstract void onComponentResolution(DWType dwType, Component outer);

  protected DWType resolveUnionFromSeq(List<DWType> of) {

    TypeHelper helper = new TypeHelper(new ParsingNotificationManager());
    Seq<WeaveType> seq = JavaConverters.collectionAsScalaIterable(of.stream()
        .map(a -> (WeaveType) a)
        .collect(Collectors.toList())).toSeq();

    return helper.resolveUnion(helper.unify(seq));

  }

  /**
   * Recurses through nested unions and resolved references, so A | (B | C) gives [A, B, C]; any
   * other type comes back as a single element.
   */
  protected DWType[] unionElements(DWType dwType, boolean isPropertyComponent) {
    if (dwType instanceof UnionType) {
      UnionType union = (UnionType) dwType;
      return Arrays.stream(union.unionOf())
          .flatMap(e -> Arrays.stream(unionElements(e, isPropertyComponent)))
          .toArray(DWType[]::new);
    } else if (dwType instanceof ReferenceType) {
      return unionElements(TypeUtils.resolveReferenceType(dwType), isPropertyComponent);
    }

    return new DWType[] { dwType };
  }

}
