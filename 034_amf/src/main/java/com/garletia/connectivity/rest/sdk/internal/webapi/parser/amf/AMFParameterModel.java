/*
 * Fills an APIParameterModel in one of two ways. The first reads an AMF Parameter, copying its
 * name, description, required flag, schema and location, and uses the name as both the external
 * and the display name. The second takes a bare name and primitive kind, and always marks the
 * parameter as required.
 */
package com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf;

import amf.apicontract.client.platform.model.domain.Parameter;

import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIParameterModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.type.APIParameterType;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.type.APIPrimitiveType;

import javax.ws.rs.core.MediaType;

/**
 * A parameter of a WebApi operation or security scheme.
 */
public class AMFParameterModel extends APIParameterModel {

  public AMFParameterModel(Parameter parameter, APIParameterType parameterType, boolean isPassword) {
    this.externalName = parameter.name().value();
    this.displayName = parameter.name().value();
    this.parameterType = parameterType;
    this.description = parameter.description().value();
    this.isRequired = parameter.required().value();
    this.isPassword = isPassword;
    // Parameter schemas are typed as text/plain, so an object schema here becomes OBJECT_TYPE and
    // never MULTIPART.
    this.typeModel = new AMFTypeModel(parameter.schema(), MediaType.TEXT_PLAIN);
    this.location = AMFLocations.of(parameter);
  }

  /** A parameter that the spec names without a schema, such as an API key. */
  public AMFParameterModel(String name, APIParameterType parameterType, APIPrimitiveType primitiveType) {
    this.externalName = name;
    this.displayName = name;
    this.parameterType = parameterType;
    this.isRequired = true;
    // No description or location is set in this form, because there is no parsed element to read
    // them from.
    this.typeModel = new AMFTypeModel(new AMFPrimitiveTypeModel(primitiveType));
  }
}
