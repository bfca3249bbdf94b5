/*
 * Holds the messages MuleConnectorModel.Builder appends, one per line, for each missing required
 * connector field. The package-private constants keep them within this package.
 */
package com.garletia.connectivity.mule.internal.model;

public class ValidationMessages {

  static final String NAME_REQUIRED = "Name is required";
  static final String DISPLAY_NAME_REQUIRED = "DisplayName is required";
  static final String VERSION_REQUIRED = "Version is required";
  static final String DESCRIPTION_REQUIRED = "Description is required";
  static final String VENDOR_REQUIRED = "Vendor is required";
  static final String CATEGORY_REQUIRED = "Category is required";
  static final String MODEL_REFERENCE_REQUIRED = "ModelReference is required";
  static final String CONNECTION_REQUIRED = "At least one Connection is required";
  static final String TESTCONNECTION_REQUIRED = "TestConnection is required";
  static final String OPERATION_OR_TRIGGER_REQUIRED = "At least one Operation or Trigger is required";

  /**
   * Private, so the class is never instantiated and serves only as a holder for constants.
   */
  private ValidationMessages() {

  }

}
