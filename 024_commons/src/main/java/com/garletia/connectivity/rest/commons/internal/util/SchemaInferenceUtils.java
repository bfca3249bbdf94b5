/*
 * Infers the output type of a DataWeave expression run against an HTTP response type, then picks
 * out the sub-schema marked with a "subSchemaLocation" format property. inferSchema binds the
 * response type as payload and as the body field of a JSON object bound as response. It passes the
 * curated script to the metadata service and hands the result to findLocation. findLocation walks
 * unions, intersections and tuples, and at each array it reaches it records either the array or
 * its item type when that candidate is annotated.
 */
package com.garletia.connectivity.rest.commons.internal.util;

import com.garletia.connectivity.rest.commons.api.dw.DWBindings;

import org.mule.metadata.api.annotation.MetadataFormatPropertiesAnnotation;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.IntersectionType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.TupleType;
import org.mule.metadata.api.model.UnionType;
import org.mule.metadata.api.visitor.MetadataTypeVisitor;
import org.mule.metadata.message.api.el.TypeBindings;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;

/**
 * Common utils for schema inference using Data Weave.
 */
public class SchemaInferenceUtils {

  public static MetadataType inferSchema(ExpressionLanguageMetadataService metadataService,
                                         MetadataType httpResponseType, String expression,
                                         MetadataUtils.LocationType locationType) {
    // Wrapping the response type as a body field lets scripts written as "response.body..."
    // type-check as well as scripts written against "payload".
    ObjectTypeBuilder response = BaseTypeBuilder.create(MetadataFormat.JSON).objectType();
    response.addField().key(DWBindings.BODY.getBinding()).value(httpResponseType);
    TypeBindings typeBindings = TypeBindings
        .builder()
        .addBinding(DWBindings.PAYLOAD.getBinding(), httpResponseType)
        .addBinding(DWBindings.RESPONSE.getBinding(), response.build())
        .build();
    // The callback ignores both warnings and errors, so a faulty script shows up only through
    // whatever type the service returns.
    MetadataType outputType = metadataService
        .getOutputType(
                       typeBindings, curateScript(expression), new ExpressionLanguageMetadataService.MessageCallback() {

                         @Override
                         public void warning(String message, ExpressionLanguageMetadataService.MessageLocation location) {}

                         @Override
                         public void error(String message, ExpressionLanguageMetadataService.MessageLocation location) {}
                       });
    return findLocation(outputType, locationType);
  }

  private static MetadataType findLocation(MetadataType metadataType, MetadataUtils.LocationType locationType) {
    MetadataUtils.ObjectHolder<MetadataType> objectHolder = new MetadataUtils.ObjectHolder<>(null);
    metadataType.accept(new MetadataTypeVisitor() {

      @Override
      public void visitArrayType(ArrayType arrayType) {
        super.visitArrayType(arrayType);
        // Only the chosen candidate's annotation is checked. With ITEM, an array of annotated
        // objects records the object type; with ARRAY, the array itself must carry the property. A
        // later annotated array overwrites an earlier one, and item types are not descended into.
        setLocation(MetadataUtils.LocationType.ITEM.equals(locationType) ? arrayType.getType() : arrayType);
      }

      @Override
      public void visitUnion(UnionType unionType) {
        super.visitUnion(unionType);
        unionType.getTypes().forEach(t -> t.accept(this));
      }

      @Override
      public void visitIntersection(IntersectionType intersectionType) {
        super.visitIntersection(intersectionType);
        intersectionType.getTypes().forEach(t -> t.accept(this));
      }

      @Override
      public void visitTuple(TupleType tupleType) {
        super.visitTuple(tupleType);
        tupleType.getTypes().forEach(t -> t.accept(this));
      }

      private void setLocation(MetadataType metadataType) {
        if (getSubSchemaLocation(metadataType) != null) {
          objectHolder.set(metadataType);
        }
      }
    });
    // Null when no annotated candidate was reached, for example when the output type contains no
    // array.
    return objectHolder.get();
  }

  private static String getSubSchemaLocation(MetadataType metadataType) {
    return metadataType
        .getAnnotation(MetadataFormatPropertiesAnnotation.class)
        .map(MetadataFormatPropertiesAnnotation::getValue)
        .map(f -> f.get("subSchemaLocation"))
        .orElse(null);
  }

  /**
   * Strips out any beginning and ending placeholders {@code #[ ... ]}
   *
   * @param script the script to curate
   * @return the trimmed script without the enclosing placeholders
   */
  public static String curateScript(String script) {
    String trimmedScript = script.trim();
    // For example, " #[payload.items] " trims to "#[payload.items]" and becomes "payload.items".
    // "#[payload" keeps its prefix because it lacks the closing bracket.
    if (trimmedScript.startsWith("#[") && trimmedScript.endsWith("]")) {
      trimmedScript = trimmedScript.substring(2, trimmedScript.length() - 1);
    }
    return trimmedScript;
  }
}
