package com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter;

import com.garletia.connectivity.rest.sdk.internal.webapi.model.type.APIParameterType;

/**
 * Where a connector parameter goes, with its DataWeave binding and the accessor of the generated binding builder.
 */
public enum ParameterType {

  URI("uri", "uriParameters", "uriParameter"),
  QUERY("query", "queryParameters", "queryParameter"),
  HEADER("header", "headers", "header"),
  BODY("body", "payload", "body"),
  PART("part", "parts", "part"),
  AUXILIAR("auxiliar", "parameters", "parameter"),
  TRIGGER("trigger", "parameters", "parameter"),
  SECURITY("security", "security", "security");

  private final String name;
  private final String binding;
  private final String accessorName;

  ParameterType(String name, String binding, String accessorName) {
    this.name = name;
    this.binding = binding;
    this.accessorName = accessorName;
  }

  public String getName() {
    return name;
  }

  /** The name under which DataWeave expressions read parameters of this kind. */
  public String getBinding() {
    return binding;
  }

  /** The method of the generated evaluation context builder that binds a parameter of this kind. */
  public String getAccessorName() {
    return accessorName;
  }

  /** The first kind read under the given binding name, or null. */
  public static ParameterType fromBinding(String binding) {
    for (ParameterType type : values()) {
      if (type.binding.equals(binding)) {
        return type;
      }
    }
    return null;
  }

  /** The kind of API spec parameter this maps to; null for kinds the API spec has no parameter of. */
  public APIParameterType getApiParameterType() {
    switch (this) {
      case URI:
        return APIParameterType.URI;
      case QUERY:
        return APIParameterType.QUERY;
      case HEADER:
        return APIParameterType.HEADER;
      default:
        return null;
    }
  }
}
