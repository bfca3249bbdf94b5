package com.garletia.connectivity.codegen.api.config;

import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;

import org.jspecify.annotations.Nullable;

/**
 * Base configuration model for a connector to be translated into a given Platform.
 */
public interface ConnectorTranslatorConfig extends TranslatorConfig<OperationModel, ConnectionProviderModel, TypeModel> {

  /**
   * @return Name of the connector. Example: connector-name
   */
  String getConnectorName();

  /**
   * @return Display Name of the connector. Example: Connector Name
   */
  String getConnectorDisplayName();

  /**
   * @return The version of the connector. Defaults to 0.0.1
   */
  default String getConnectorVersion() {
    return "0.0.1";
  }

  /**
   * @return The description of the connector. Defaults to nothing.
   */
  default String getConnectorDescription() {
    // Empty rather than null, so the description key is always present in the connector
    // description.
    return "";
  }

  /**
   * @return The vendor of the connector. Defaults to auto-generated.
   */
  default String getConnectorVendor() {
    // Used as the vendor value unless overridden.
    return "auto-generated";
  }

  /**
   * @return The instructions of the connector. Defaults to nothing.
   */
  @Nullable
  default String getConnectorInstructions() {
    // Null, not an empty string: both translators leave the instructions key out of the connector
    // description when this is null.
    return null;
  }
}
