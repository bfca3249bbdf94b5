/*
 * Abstract, read-only description of one API parameter: subclasses assign the protected fields and
 * callers read them through the getters, since nothing here sets, defaults or checks them. Until a
 * subclass assigns them, references stay null and both flags stay false.
 */
package com.garletia.connectivity.rest.sdk.internal.webapi.model;

import com.garletia.connectivity.rest.sdk.internal.webapi.model.type.APIParameterType;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.type.APITypeModel;

public abstract class APIParameterModel {

  /**
   * Name as the spec gives it, stored independently of displayName.
   */
  protected String externalName;
  protected String displayName;
  protected APIParameterType parameterType;
  protected String description;
  protected boolean isRequired;
  protected String defaultValue;
  protected boolean isPassword;
  protected APITypeModel typeModel;
  protected APILocation location;

  public String getExternalName() {
    return externalName;
  }

  public String getDisplayName() {
    return displayName;
  }

  public APIParameterType getParameterType() {
    return parameterType;
  }

  public String getDescription() {
    return description;
  }

  public String getDefaultValue() {
    return defaultValue;
  }

  public APITypeModel getTypeModel() {
    return typeModel;
  }

  public APILocation getLocation() {
    return location;
  }

  public boolean isRequired() {
    return isRequired;
  }


  public boolean isPassword() {
    return isPassword;
  }


}
