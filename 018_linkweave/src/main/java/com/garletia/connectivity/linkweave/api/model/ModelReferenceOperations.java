package com.garletia.connectivity.linkweave.api.model;

import org.mule.weave.v2.sdk.NameIdentifierHelper;

/**
 * Builds model references, the paths that name where a model element sits in DataWeave code.
 */
public class ModelReferenceOperations {

  private ModelReferenceOperations() {
  }

  /**
   * The reference of a field inside the referenced object: "a::B::connector" and "operations"
   * give "a::B::connector.operations"; a field that is not a plain identifier is quoted.
   */
  public static String innerFieldReference(String reference, String fieldName) {
    String field = NameIdentifierHelper.isValidIdentifier(fieldName) ? fieldName : "\"" + fieldName + "\"";
    return reference + "." + field;
  }
}
