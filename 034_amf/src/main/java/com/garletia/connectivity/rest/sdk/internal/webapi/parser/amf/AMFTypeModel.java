/*
 * Classifies an AMF shape into an APITypeModel kind, building nested models by recursion for array
 * items, union members, multipart parts and object properties. The shape is kept so that object
 * properties and the graph can be read later. The media type is passed down to inner, union and
 * property types, so that nested objects are classified under the same rule. A second constructor
 * wraps a bare primitive kind with no shape, as AMFParameterModel does for parameters declared
 * without a schema.
 */
package com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf;

import amf.core.client.platform.model.domain.Graph;
import amf.core.client.platform.model.domain.ScalarNode;
import amf.core.client.platform.model.domain.Shape;
import amf.shapes.client.platform.model.domain.ArrayShape;
import amf.shapes.client.platform.model.domain.FileShape;
import amf.shapes.client.platform.model.domain.NodeShape;
import amf.shapes.client.platform.model.domain.PropertyShape;
import amf.shapes.client.platform.model.domain.ScalarShape;
import amf.shapes.client.platform.model.domain.UnionShape;

import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIParameterModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.type.APIParameterType;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.type.APIPrimitiveTypeModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.type.APIType;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.type.APITypeModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.ws.rs.core.MediaType;

/**
 * The type model of a shape, with the shape's schema: primitive for scalars and files, object, array,
 * union, multipart for an object sent as multipart/form-data, and empty for a shape of no type.
 */
public class AMFTypeModel extends APITypeModel {

  private final Shape shape;

  public AMFTypeModel(Shape shape, String mediaType) {
    this.shape = shape;
    // A malformed media type string makes MediaType.valueOf throw. A null media type stays null,
    // and isCompatible then returns false, so such a shape is never MULTIPART.
    this.mediaType = mediaType == null ? null : MediaType.valueOf(mediaType);
    this.displayName = shape.name().value();
    this.description = shape.description().value();
    this.location = AMFLocations.of(shape);
    this.enumValues = Collections.emptyList();
    this.apiTypeSchemaModel = new AMFTypeSchemaModel(shape);
    // The branches are tested in order, so scalar and file shapes are settled before any object,
    // array or union test runs.
    if (shape instanceof ScalarShape || shape instanceof FileShape) {
      apiType = APIType.PRIMITIVE;
      primitiveTypeModel = new AMFPrimitiveTypeModel(shape);
      if (shape instanceof ScalarShape) {
        // Enum values are stored as text: a ScalarNode gives its value, and any other node gives
        // its toString.
        enumValues = ((ScalarShape) shape).values().stream()
            .map(n -> n instanceof ScalarNode ? ((ScalarNode) n).value().value() : n.toString())
            .collect(Collectors.toList());
      }
    } else if (shape instanceof NodeShape && MediaType.MULTIPART_FORM_DATA_TYPE.isCompatible(this.mediaType)) {
      apiType = APIType.MULTIPART;
      parts = ((NodeShape) shape).properties().stream().map(AMFTypeModel::part).collect(Collectors.toList());
    } else if (shape instanceof NodeShape) {
      apiType = APIType.OBJECT_TYPE;
    } else if (shape instanceof ArrayShape) {
      apiType = APIType.ARRAY;
      // The items keep the parent's media type, so an array of objects under multipart/form-data
      // has MULTIPART items.
      innerType = new AMFTypeModel(((ArrayShape) shape).items(), mediaType);
    } else if (shape instanceof UnionShape) {
      apiType = APIType.UNION_TYPE;
      // Each anyOf member becomes its own model, classified with the same media type.
      unionTypes = ((UnionShape) shape).anyOf().stream().map(s -> new AMFTypeModel(s, mediaType))
          .collect(Collectors.toList());
    } else {
      // Any shape that none of the tests above match, such as one with no type, becomes EMPTY.
      apiType = APIType.EMPTY;
    }
  }

  /** A type of the given primitive kind, with no shape behind it. */
  public AMFTypeModel(APIPrimitiveTypeModel primitiveTypeModel) {
    // With no shape behind it, getObjectProperties returns an empty map and graph falls back to
    // the graph of a new Shape.
    this.shape = null;
    this.apiType = APIType.PRIMITIVE;
    this.primitiveTypeModel = primitiveTypeModel;
    this.enumValues = Collections.emptyList();
  }

  /**
   * Each multipart part is reported with parameter kind QUERY. Its type gets a null media type, so
   * a nested object part is OBJECT_TYPE and not MULTIPART.
   */
  private static APIParameterModel part(PropertyShape property) {
    return new APIParameterModel() {
      {
        externalName = property.name().value();
        displayName = property.name().value();
        parameterType = APIParameterType.QUERY;
        // A minCount of 0 makes the part optional, and a minCount of 1 or more makes it required.
        isRequired = property.minCount().value() > 0;
        typeModel = new AMFTypeModel(property.range(), null);
      }
    };
  }

  @Override
  public AMFTypeModel getInnerType() {
    // The cast holds because this class only ever assigns an AMFTypeModel to innerType. The value
    // is null for any type that is not an array.
    return (AMFTypeModel) innerType;
  }

  /** The properties of an object type by name, in declared order; empty for other types. */
  public Map<String, APITypeModel> getObjectProperties() {
    // The LinkedHashMap keeps declaration order. A repeated property name replaces the earlier
    // value but keeps its first position.
    Map<String, APITypeModel> properties = new LinkedHashMap<>();
    if (shape instanceof NodeShape) {
      for (PropertyShape property : ((NodeShape) shape).properties()) {
        // Every call builds fresh models, passing the media type as a string so that nested
        // objects are classified the same way as their parent.
        AMFTypeModel type = new AMFTypeModel(property.range(), mediaType == null ? null : mediaType.toString());
        type.required = property.minCount().value() > 0;
        properties.put(property.name().value(), type);
      }
    }
    return properties;
  }

  /** The graph of the shape, where schema-level vendor extensions are read. */
  public Graph graph() {
    // A type made without a shape returns the graph of a new empty Shape, so callers always
    // receive a Graph.
    return shape != null ? shape.graph() : new Shape().graph();
  }

}
