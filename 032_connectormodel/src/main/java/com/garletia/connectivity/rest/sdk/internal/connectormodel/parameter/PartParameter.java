/*
 * Describes one part of a multipart body: identifier, names, type, description, file flag and
 * summary, all set once at construction. MultipartTypeDefinition keeps a list of these as its
 * parts.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;

/**
 * A part of a multipart request body.
 */
public class PartParameter {

  /**
   * Null when the instance is built with the five-argument constructor.
   */
  private final String parameterIdentifier;
  private final String displayName;
  private final String externalName;
  private final TypeDefinition typeDefinition;
  private final String description;
  private final boolean filePart;
  private final String summary;

  public PartParameter(String parameterIdentifier, String displayName, String externalName, TypeDefinition typeDefinition, String description, boolean filePart, String summary) {
    this.parameterIdentifier = parameterIdentifier;
    this.displayName = displayName;
    this.externalName = externalName;
    this.typeDefinition = typeDefinition;
    this.description = description;
    this.filePart = filePart;
    this.summary = summary;
  }

  public String getParameterIdentifier() {
    return parameterIdentifier;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getExternalName() {
    return externalName;
  }

  public TypeDefinition getTypeDefinition() {
    return typeDefinition;
  }

  public String getDescription() {
    return description;
  }

  public boolean isFilePart() {
    return filePart;
  }

  public String getSummary() {
    return summary;
  }

  /**
   * Shorter form for callers that have no identifier or summary. It delegates with null for both,
   * so getParameterIdentifier() and getSummary() then return null.
   */
  public PartParameter(String displayName, String externalName, TypeDefinition typeDefinition, String description,
                       boolean filePart) {
    this(null, displayName, externalName, typeDefinition, description, filePart, null);
  }
}
