/*
 * Stand-in for the extension host's metadata type model: visitor over the kinds of type.
 */
package org.mule.metadata.api.visitor;

import org.mule.metadata.api.model.*;

/**
 * Each kind of type calls its own method; every method defaults to {@link #defaultVisit(MetadataType)}, which
 * does nothing.
 */
public class MetadataTypeVisitor {

  protected void defaultVisit(MetadataType metadataType) {
    // Nothing to do by default
  }

  public void visitAnyType(AnyType anyType) {
    defaultVisit(anyType);
  }

  public void visitNull(NullType nullType) {
    defaultVisit(nullType);
  }

  public void visitNothing(NothingType nothingType) {
    defaultVisit(nothingType);
  }

  public void visitString(StringType stringType) {
    defaultVisit(stringType);
  }

  public void visitNumber(NumberType numberType) {
    defaultVisit(numberType);
  }

  public void visitBoolean(BooleanType booleanType) {
    defaultVisit(booleanType);
  }

  public void visitBinaryType(BinaryType binaryType) {
    defaultVisit(binaryType);
  }

  public void visitDate(DateType dateType) {
    defaultVisit(dateType);
  }

  public void visitDateTime(DateTimeType dateTimeType) {
    defaultVisit(dateTimeType);
  }

  public void visitLocalDateTime(LocalDateTimeType localDateTimeType) {
    defaultVisit(localDateTimeType);
  }

  public void visitLocalTime(LocalTimeType localTimeType) {
    defaultVisit(localTimeType);
  }

  public void visitTime(TimeType timeType) {
    defaultVisit(timeType);
  }

  public void visitTimeZone(TimeZoneType timeZoneType) {
    defaultVisit(timeZoneType);
  }

  public void visitPeriod(PeriodType periodType) {
    defaultVisit(periodType);
  }

  public void visitObject(ObjectType objectType) {
    defaultVisit(objectType);
  }

  public void visitObjectKey(ObjectKeyType objectKeyType) {
    defaultVisit(objectKeyType);
  }

  public void visitObjectField(ObjectFieldType objectFieldType) {
    defaultVisit(objectFieldType);
  }

  public void visitArrayType(ArrayType arrayType) {
    defaultVisit(arrayType);
  }

  public void visitTuple(TupleType tupleType) {
    defaultVisit(tupleType);
  }

  public void visitUnion(UnionType unionType) {
    defaultVisit(unionType);
  }

  public void visitIntersection(IntersectionType intersectionType) {
    defaultVisit(intersectionType);
  }

  public void visitFunction(FunctionType functionType) {
    defaultVisit(functionType);
  }

  public void visitTypeParameter(TypeParameterType typeParameterType) {
    defaultVisit(typeParameterType);
  }
}
