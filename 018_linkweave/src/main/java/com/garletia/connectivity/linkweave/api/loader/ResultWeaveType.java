/*
 * Splits the DataWeave type returned by a connector operation executor into a success value type,
 * a failure branch type and a list of error models; that type is a union of success and failure
 * object shapes. The constructor reads all three from the same union, scanning its members for a
 * "success" property whose boolean literal is true or false, and throws if no member matches.
 * getErrorModelList then breaks each failure "error" type into one ErrorModel per error kind. Each
 * model takes its kind and categories from an error shape and its value type from the value object
 * it is intersected with.
 */
package com.garletia.connectivity.linkweave.api.loader;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.operation.ErrorModel;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

import org.mule.weave.v2.api.tooling.ts.ArrayType;
import org.mule.weave.v2.api.tooling.ts.BooleanType;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.IntersectionType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.StringType;
import org.mule.weave.v2.api.tooling.ts.UnionType;

public class ResultWeaveType {

  /**
   * Type of the "value" property of the first member shaped as {success: true}.
   */
  private final TypeModel successOperationExecutorReturnType;

  /**
   * Holds the failure member itself, not its error property.
   */
  private final TypeModel failureOperationExecutor;

  /**
   * Holds a single entry for a {success: false} member, or one entry per member when the failures
   * are grouped in a nested union.
   */
  private final List<TypeModel> failureOperationExecutorReturnType;

  public ResultWeaveType(DWType executorResult) {
    // The casts throw ClassCastException if the executor result is not a union.
    this.successOperationExecutorReturnType = getOperationExecutorResultSuccess((UnionType) executorResult);
    this.failureOperationExecutor = getOperationExecutorResultFailure((UnionType) executorResult);
    this.failureOperationExecutorReturnType = getOperationExecutorResultFailureValues((UnionType) executorResult);
  }

  public TypeModel getSuccessOperationExecutorReturnType() {
    return successOperationExecutorReturnType;
  }

  public TypeModel errorOutputType() {
    return failureOperationExecutor;
  }

  public List<ErrorModel> getErrorModelList() {
    return failureOperationExecutorReturnType.stream()
        .map(this::getErrorDefinitions)
        .flatMap(Collection::stream)
        .toList();
  }

  private List<ErrorModel> getErrorDefinitions(TypeModel errorDefinition) {
    // Only intersections are broken down; any other error type yields no models.
    if (errorDefinition.getDataType() instanceof IntersectionType errorIntersection) {
      final DWType[] intersectionTypes = errorIntersection.intersectionOf();

      // The first member must have a "value" property, otherwise IllegalStateException; its type
      // becomes the value type of every ErrorModel built from this intersection.
      final DWType errorValue = TypeUtils.getObjectProperty(intersectionTypes[0], "value")
          .map(KeyValuePairType::getValue)
          .orElseThrow(() -> new IllegalStateException("Cannot find property value in type: " + intersectionTypes[0]));

      if (intersectionTypes.length > 2) {
        throw new IllegalStateException("Unexpected shape of error type: Expected a baseType & ErrorType intersection");
      }
      final DWType errorType = WeaveTypeSimplifier.simplifyWeaveType(intersectionTypes[1]);

      return getErrors(errorValue, errorType);
    }
    return List.of();
  }

  private List<ErrorModel> getErrors(DWType errorValue, DWType errorType) {
    // Example: {value: Foo} & ({kind: "A", categories: Array<"X"|"Y">} | {kind: "B", categories:
    // Array<"Z">}) yields ("A", [X, Y], Foo) and ("B", [Z], Foo) when the union survives
    // simplification.
    if (errorType instanceof UnionType errorUnion) {

      return Stream.of(errorUnion.unionOf())
          .map(TypeUtils::resolveReferenceType)
          .map(value -> getError(errorValue, value))
          .toList();
    } else {
      return List.of(getError(errorValue, TypeUtils.resolveReferenceType(errorType)));
    }
  }

  private ErrorModel getError(DWType errorValue, DWType errorType) {
    final StringType kind = (StringType) TypeUtils.requireObjectPropertyType(errorType, "kind");
    final ArrayType categoriesProperty = (ArrayType) TypeUtils.requireObjectPropertyType(errorType, "categories");
    final DWType categories = TypeUtils.resolveReferenceType(categoriesProperty.arrayOf());

    TypeModel errorTypeModel = new TypeModel.Builder().withDataType(errorValue).build();
    // A kind with no literal value becomes the empty string.
    return new ErrorModel(kind.getValue().isEmpty() ? "" : kind.getValue().get(), categories(categories), errorTypeModel);
  }

  private List<String> categories(DWType categories) {
    // A single string literal gives a list of one, or an empty list when the literal has no value;
    // a union must hold only string literals, each with a value.
    if (categories instanceof StringType category) {
      return category.getValue().stream().toList();
    } else if (categories instanceof UnionType unionCategories) {
      return Arrays.stream(unionCategories.unionOf())
          .map(value -> ((StringType) value).getValue().orElseThrow())
          .toList();
    } else {
      throw new InvalidConnectorException("Unknown type for categories: " + categories.getClass(), categories.getLocation());
    }
  }

  private static TypeModel getOperationExecutorResultSuccess(UnionType unionType) {
    for (DWType innerType : unionType.unionOf()) {
      DWType resolvedType = TypeUtils.resolveReferenceType(innerType);
      if (resolvedType instanceof ObjectType of) {
        // A "success" property of plain Boolean with no literal makes orElseThrow fail, so each
        // object member should fix success to a literal.
        boolean hasSuccessTrueProperty = Stream.of(of.getProperties())
            .filter(keyValuePairType -> keyValuePairType.getKeyName().equals("success"))
            .filter(keyValuePairType -> keyValuePairType.getValue() instanceof BooleanType)
            .anyMatch(keyValuePairType -> TRUE.equals(((BooleanType) keyValuePairType.getValue()).getValue().orElseThrow()));
        if (hasSuccessTrueProperty) {
          return new TypeModel.Builder().withDataType(TypeUtils.getProperty(of, "value")).build();
        }
      }
    }
    throw new IllegalStateException(
                                    "There should be a type {success: true} to describe the success type for the Operation executor. "
                                        + unionType);
  }

  private static List<TypeModel> getOperationExecutorResultFailureValues(UnionType unionType) {
    // The first matching member wins, so member order decides which failure shape is used.
    for (DWType innerType : unionType.unionOf()) {
      DWType resolvedType = TypeUtils.resolveReferenceType(innerType);
      if (resolvedType instanceof ObjectType of) {
        boolean hasSuccessFalseProperty = Stream.of(of.getProperties())
            .filter(keyValuePairType -> keyValuePairType.getKeyName().equals("success"))
            .filter(keyValuePairType -> keyValuePairType.getValue() instanceof BooleanType)
            .anyMatch(keyValuePairType -> FALSE.equals(((BooleanType) keyValuePairType.getValue()).getValue().orElseThrow()));
        if (hasSuccessFalseProperty) {
          return List.of(new TypeModel.Builder().withDataType(TypeUtils.getProperty(of, "error")).build());
        }
      }
      // A nested union is taken as a group of failure shapes: each member must resolve to an
      // object, and its "error" property is read without checking success.
      if (resolvedType instanceof UnionType u) {
        return Stream.of(u.unionOf())
            .map(
                 value -> new TypeModel.Builder()
                     .withDataType(TypeUtils.getProperty((ObjectType) TypeUtils.resolveReferenceType(value), "error")).build())
            .toList();
      }
    }
    throw new IllegalStateException(
                                    "There should be a type {success: false} to describe the error type for the Operation executor. "
                                        + unionType);
  }

  private static TypeModel getOperationExecutorResultFailure(UnionType unionType) {
    for (DWType innerType : unionType.unionOf()) {
      DWType resolvedType = TypeUtils.resolveReferenceType(innerType);
      TypeModel.Builder typeModelBuilder = new TypeModel.Builder();
      if (resolvedType instanceof ObjectType of) {
        boolean hasSuccessFalseProperty = Stream.of(of.getProperties())
            .filter(keyValuePairType -> keyValuePairType.getKeyName().equals("success"))
            .filter(keyValuePairType -> keyValuePairType.getValue() instanceof BooleanType)
            .anyMatch(keyValuePairType -> FALSE.equals(((BooleanType) keyValuePairType.getValue()).getValue().orElseThrow()));
        if (hasSuccessFalseProperty) {
          // Stores innerType rather than resolvedType, so a reference is kept as written instead
          // of resolved.
          return typeModelBuilder.withDataType(innerType).build();
        }
      }

      // Any nested union counts as the failure branch, without its members being checked.
      if (resolvedType instanceof UnionType) {
        return typeModelBuilder.withDataType(innerType).build();
      }
    }
    throw new IllegalStateException(
                                    "There should be a type {success: false} to describe the error type for the Operation executor. "
                                        + unionType);
  }
}
