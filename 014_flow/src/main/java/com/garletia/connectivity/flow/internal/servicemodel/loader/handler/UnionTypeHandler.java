/*
 * Collapses a DataWeave union into a single Component. make flattens the members through
 * unionElements, drops null and any members, then chooses by the class of the first remaining
 * member. Booleans and non-literal strings or numbers build that member, literal strings or
 * numbers become an EnumComponent, and anything else is unified through the DataWeave TypeHelper.
 * Mixed member classes yield a primitive Any. Subclasses choose how references are flattened and
 * what onComponentResolution does.
 */
package com.garletia.connectivity.flow.internal.servicemodel.loader.handler;

import com.garletia.connectivity.flow.internal.servicemodel.model.Component;
import com.garletia.connectivity.flow.internal.servicemodel.model.EnumComponent;
import com.garletia.connectivity.flow.internal.servicemodel.model.PrimitiveTypeComponent;
import com.garletia.connectivity.flow.internal.servicemodel.model.PropertyComponent;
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

abstract class UnionTypeHandler extends TypeHandler {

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
    if (!(dwType instanceof UnionType)) {
      throw new AssertionError();
    }
    // Dropping Null and Any means a union like String | Null builds as plain String.
    List<DWType> of =
        Arrays.stream(unionElements(dwType, outer instanceof PropertyComponent))
            .filter(e -> !(e instanceof NullType))
            .filter(e -> !(e instanceof AnyType))
            .toList();
    // A union made only of Null or Any members becomes an Any primitive with no outer set.
    if (of.isEmpty()) {
      return PrimitiveTypeComponent
          .builder()
          .name("Any")
          .build();
    }

    DWType headType = TypeUtils.resolveReferenceType(of.get(0));
    // True when any member, after resolving references, has a different class from the head. For
    // example, String | Number takes the branch below.
    boolean notHeterogeneous = of.stream()
        .anyMatch(a -> !TypeUtils.resolveReferenceType(a).getClass().equals(headType.getClass()));

    if (notHeterogeneous) {
      System.err.println("Error: Not Heterogeneous Union: please check type: "
          + typeName + " in service: " + componentRegistry.getServiceComponent().getName());
      return PrimitiveTypeComponent
          .builder()
          .name("Any")
          .build();
    }

    if (headType instanceof BooleanType) {
      return typeFactory.make(headType, headType.getClass().getSimpleName(), outer);
    } else if (headType instanceof StringType || headType instanceof NumberType) {
      // Only the head is checked for a literal value.
      if (isEnumType(headType)) {
        Map<String, String> enumValues = createEnumValues(of);
        // The enum's name and outer come from the enclosing component.
        EnumComponent enumComponent = EnumComponent
            .builder()
            .name(outer.getName())
            .outer(outer.getId())
            .enumValues(enumValues)
            .build();
        Component enumType = typeFactory.make(headType, headType.getClass().getSimpleName(), outer);
        // The registered instance returned here supplies the id the enum stores as its element
        // type.
        enumType = componentRegistry.registerComponent(enumType);
        enumComponent.setElementType(enumType.getId());
        return enumComponent;
      } else {
        return typeFactory.make(headType, headType.getClass().getSimpleName(), outer);
      }
    } else {
      // Objects, arrays and other kinds are unified. If TypeHelper still returns a union, building
      // stops with an exception.
      DWType resolvedUnion = resolveUnionFromSeq(of);
      if (resolvedUnion instanceof UnionType) {
        throw new RuntimeException("Error: Not Able to simplify Union: `"
            + dwType + "` please check type: "
            + typeName + " in service: " + componentRegistry.getServiceComponent().getName());
      } else {
        onComponentResolution(resolvedUnion, outer);
        return typeFactory.make(resolvedUnion, typeName, outer);
      }
    }
  }

  abstract void onComponentResolution(DWType resolvedUnion, Component outer);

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
   * Builds an identity map of literal values: string members without a value are dropped, and
   * other members use toString. distinct runs first because Collectors.toMap throws on a repeated
   * key, so 'a' | 'b' | 'a' gives {a=a, b=b}.
   */
  private Map<String, String> createEnumValues(List<DWType> options) {
    return options
        .stream()
        .filter(Objects::nonNull)
        .filter(option -> !(option instanceof StringType s) || s.getValue().isPresent())
        .map(option -> {
          if (option instanceof StringType) {
            return ((StringType) option).getValue().get();
          } else {
            return option.toString();
          }
        })
        .distinct()
        .collect(Collectors.toMap(item -> item, item -> item));
  }

  /**
   * Wraps the members as a Scala Seq of WeaveType, so every member must be a WeaveType, then
   * unifies them and resolves the result.
   */
  protected DWType resolveUnionFromSeq(List<DWType> of) {
    TypeHelper helper = new TypeHelper(new ParsingNotificationManager());
    Seq<WeaveType> seq =
        JavaConverters.collectionAsScalaIterable(of.stream().map(a -> (WeaveType) a).collect(Collectors.toList()))
            .toSeq();
    return helper.resolveUnion(helper.unify(seq));
  }


  /**
   * Recursively flattens nested unions and resolves each reference before flattening it, so a
   * reference to a union contributes its members.
   */
  protected DWType[] unionElements(DWType type, boolean isPropertyComponent) {
    if (type instanceof UnionType union) {
      return Arrays.stream(union.unionOf())
          .flatMap(e -> Arrays.stream(unionElements(e, isPropertyComponent))).toArray(DWType[]::new);
    }
    if (type instanceof ReferenceType) {
      return unionElements(TypeUtils.resolveReferenceType(type), isPropertyComponent);
    }
    return new DWType[]{type};
  }
}
