/*
 * Decides whether an operation is vetoed by reading its graph through IncludeExtendedOperation
 * with a single shared loader. Only an include flag that is explicitly true keeps an operation; a
 * missing or false flag vetoes it.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.include;

import com.garletia.amf.loader.ExtensionLoader;
import com.garletia.connectivity.rest.sdk.descgen.extensions.VendorExtension;
import com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf.AMFOperationModel;

public class IncludeVendorExtension extends VendorExtension {

  private static final ExtensionLoader loader = new ExtensionLoader();

  @Override
  public String getDialectUrl() {
    return "/com/garletia/connectivity/rest/sdk/descgen/extensions/include/dialect.yaml";
  }

  @Override
  public boolean vetoOperation(AMFOperationModel apiOperationModel) {
    // A missing flag becomes false, so the negation returns true (veto) in that case too.
    return !loader.extend(apiOperationModel.graph(), IncludeExtendedOperation.class).getInclude().orElse(false);
  }

}
