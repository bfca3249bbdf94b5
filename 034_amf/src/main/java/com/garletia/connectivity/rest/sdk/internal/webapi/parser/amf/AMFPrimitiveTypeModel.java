/*
 * Maps a shape to an APIPrimitiveType. File shapes become FILE, and scalar shapes are classified
 * by the local name of their data type, while the other constructor takes the kind as given.
 */
package com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf;

import amf.shapes.client.platform.model.domain.FileShape;
import amf.shapes.client.platform.model.domain.ScalarShape;

import com.garletia.connectivity.rest.sdk.internal.webapi.model.type.APIPrimitiveType;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.type.APIPrimitiveTypeModel;

import amf.core.client.platform.model.domain.Shape;

/**
 * The primitive type of a scalar or file shape, from its data type and format.
 */
public class AMFPrimitiveTypeModel extends APIPrimitiveTypeModel {

  public AMFPrimitiveTypeModel(APIPrimitiveType primitiveType) {
    this.primitiveType = primitiveType;
  }

  public AMFPrimitiveTypeModel(Shape shape) {
    // Any shape that is not a FileShape is cast to ScalarShape, so callers must pass only scalar
    // or file shapes.
    this.primitiveType = shape instanceof FileShape ? APIPrimitiveType.FILE : fromDataType((ScalarShape) shape);
  }

  private static APIPrimitiveType fromDataType(ScalarShape shape) {
    // The greedy pattern drops everything up to the last '#', so a value ending in "#dateTime"
    // gives "dateTime". A null data type gives "", which ends in STRING.
    String dataType = shape.dataType().value() == null ? "" : shape.dataType().value().replaceAll(".*#", "");
    switch (dataType) {
      case "boolean":
        return APIPrimitiveType.BOOLEAN;
      case "integer":
        return APIPrimitiveType.INTEGER;
      case "long":
        return APIPrimitiveType.LONG;
      case "float":
      case "double":
      case "number":
        return APIPrimitiveType.NUMBER;
      case "date":
        return APIPrimitiveType.DATE_ONLY;
      case "dateTime":
        return APIPrimitiveType.DATE_TIME;
      case "time":
        return APIPrimitiveType.TIME_ONLY;
      // Matching is case-sensitive, so "string", "", "DateTime" and any other name not listed
      // above all become STRING.
      default:
        return APIPrimitiveType.STRING;
    }
  }
}
