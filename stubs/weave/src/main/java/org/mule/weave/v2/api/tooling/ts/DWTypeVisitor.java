/*
 * Stand-in for the DataWeave tooling API (read-only type model): visits a type by kind; every kind falls back to visit(DWType).
 */
package org.mule.weave.v2.api.tooling.ts;

public interface DWTypeVisitor {

  default void visit(DWType type) {
  }

  default void visitAnyType(AnyType type) { visit(type); }

  default void visitNothingType(NothingType type) { visit(type); }

  default void visitObjectType(ObjectType type) { visit(type); }

  default void visitKeyValuePairType(KeyValuePairType type) { visit(type); }

  default void visitKeyType(KeyType type) { visit(type); }

  default void visitNameType(NameType type) { visit(type); }

  default void visitArrayType(ArrayType type) { visit(type); }

  default void visitUnionType(UnionType type) { visit(type); }

  default void visitIntersectionType(IntersectionType type) { visit(type); }

  default void visitFunctionType(FunctionType type) { visit(type); }

  default void visitSimpleReferenceType(SimpleReferenceType type) { visit(type); }

  default void visitTypeSelectorType(TypeSelectorType type) { visit(type); }

  default void visitTypeParameter(TypeParameter type) { visit(type); }

  default void visitTypeType(TypeType type) { visit(type); }

  default void visitStringType(StringType type) { visit(type); }

  default void visitNumberType(NumberType type) { visit(type); }

  default void visitBooleanType(BooleanType type) { visit(type); }

  default void visitNullType(NullType type) { visit(type); }

  default void visitBinaryType(BinaryType type) { visit(type); }

  default void visitDateTimeType(DateTimeType type) { visit(type); }

  default void visitLocalDateType(LocalDateType type) { visit(type); }

  default void visitLocalDateTimeType(LocalDateTimeType type) { visit(type); }

  default void visitLocalTimeType(LocalTimeType type) { visit(type); }

  default void visitTimeType(TimeType type) { visit(type); }

  default void visitPeriodType(PeriodType type) { visit(type); }

  default void visitRegexType(RegexType type) { visit(type); }
}
