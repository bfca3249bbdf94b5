package com.garletia.connectivity.rest.sdk.descgen.extensions;

import com.garletia.connectivity.rest.sdk.descgen.ConnectorDescriptorBuilder;
import com.garletia.connectivity.rest.sdk.descgen.CreateMetaDescriptor;
import com.garletia.connectivity.rest.sdk.descgen.InvalidVendorExtension;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationAdapterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf.AMFAPIModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf.AMFOperationModel;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * Base for extensions. Every hook has a no-op default, so subclasses override only what they need.
 * Per the docs below, prepare runs first, then vetoOperation, then apply.
 */
public abstract class VendorExtension {

  /**
   * This method should return the URL of the dialect that describes the vendor extensions.
   *
   * @return Dialect resource URL as string. Null to notify that extension does not offer a dialect.
   */
  public String getDialectUrl() {
    // Null means the extension brings no dialect.
    return null;
  }


  /**
   * Prepare is called before any other method (including {@link #vetoOperation(AMFOperationModel)}. This gives the extension
   * an opportunity to accumulate as much information as possible as to later veto operations.
   */
  public void prepare(AMFAPIModel apiModel) throws InvalidVendorExtension {
  }

  /**
   * After preparing, the extension is asked if it wants to veto the inclusion of an operation,
   *
   * @return true to veto (discard the operation)
   */
  public boolean vetoOperation(AMFOperationModel apiOperationModel) throws InvalidVendorExtension {
    // By default every operation is kept.
    return false;
  }

  /**
   * Apply is called with the model being read and the meta model being produced.
   * How this is used will depend on the specific extension.
   */
  public void apply(AMFAPIModel model, ConnectorDescriptorBuilder connectorDescriptor, CreateMetaDescriptor cmd)
      throws InvalidVendorExtension {
  }

  /**
   * When an operation is derived (split from another) if possible each new (derived) operation
   * is resolved by its ID, otherwise it will be resolved to the parent ID.
   * In that case, these changes should be reflected in the adapter configuration, by updating the
   * adapter operation to refer to the correct operation.
   */
  public Optional<String> resolveDerivedOperation(@NotNull String foundationOperationId) {
    // Empty means no derived operation id is reported for this foundation operation.
    return Optional.empty();
  }

  /**
   * With each operation, the extension is called.
   */
  public void apply(AMFOperationModel apiOperationModel, OperationAdapterDescriptor operationAdapterDescriptor,
                    ConnectorDescriptorBuilder connectorDescriptor, CreateMetaDescriptor meta)
      throws InvalidVendorExtension {
  }
}
