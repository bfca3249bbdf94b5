/*
 * Holds one type of an API spec as fields that subclasses fill, read through getters, with apiType
 * naming its kind. innerType, unionTypes and parts point to nested types and parameters, so one
 * type can lead to a tree of them.
 */
package com.garletia.connectivity.rest.sdk.internal.webapi.model.type;

import com.garletia.connectivity.rest.sdk.internal.webapi.model.APILocation;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIParameterModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.type.schema.APITypeSchemaModel;

import java.util.List;

import javax.ws.rs.core.MediaType;

/**
 * A type (body, parameter or property type) of an API spec. Subclasses fill the protected fields;
 * which ones are set depends on the API type.
 */
public abstract class APITypeModel {

  protected APIType apiType;
  protected APIPrimitiveTypeModel primitiveTypeModel;
  protected APITypeModel innerType;
  protected List<APITypeModel> unionTypes;
  protected List<APIParameterModel> parts;
  protected List<String> enumValues;
  protected String example;
  protected String displayName;
  protected String description;
  protected MediaType mediaType;
  /**
   * A primitive boolean, so it reads false when a subclass never sets it.
   */
  protected boolean required;
  /**
   * The schema text is reached through the schema model's supplier rather than stored here.
   */
  protected APITypeSchemaModel apiTypeSchemaModel;
  protected APILocation location;

  public APIType getApiType() {
    return apiType;
  }

  public APIPrimitiveTypeModel getPrimitiveTypeModel() {
    return primitiveTypeModel;
  }

  /** The primitive type, or null when the type is not primitive. */
  public APIPrimitiveType getPrimitiveType() {
    // Gives null instead of failing when primitiveTypeModel is null.
    return primitiveTypeModel == null ? null : primitiveTypeModel.getPrimitiveType();
  }

  public APITypeModel getInnerType() {
    return innerType;
  }

  public List<APITypeModel> getUnionTypes() {
    return unionTypes;
  }

  public List<APIParameterModel> getParts() {
    return parts;
  }

  public List<String> getEnumValues() {
    return enumValues;
  }

  public String getExample() {
    return example;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getDescription() {
    return description;
  }

  public MediaType getMediaType() {
    return mediaType;
  }

  public boolean isRequired() {
    return required;
  }

  public APITypeSchemaModel getAPITypeSchemaModel() {
    return apiTypeSchemaModel;
  }

  public APILocation getLocation() {
    return location;
  }
}
