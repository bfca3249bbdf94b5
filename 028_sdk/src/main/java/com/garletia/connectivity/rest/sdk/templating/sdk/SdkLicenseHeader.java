/*
 * Writes LICENSE_HEADER.txt into the output directory from a Velocity template, and does so only
 * when the connector model's category is SELECT or PREMIUM.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorCategory;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.templating.VelocityTemplateEntity;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

public class SdkLicenseHeader extends VelocityTemplateEntity {

  private static final List<ConnectorCategory> LICENSED_CONNECTOR_CATEGORIES =
      Arrays.asList(ConnectorCategory.SELECT, ConnectorCategory.PREMIUM);
  private static final String LICENSE_VM = "templates/sdk/licenseHeader.vm";
  private final ConnectorModel model;

  public SdkLicenseHeader(Path outputDir, ConnectorModel connectorModel) {
    super(outputDir);
    this.model = connectorModel;
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    // Any other category, including null, produces no file, because the list holds only those two
    // constants.
    if (LICENSED_CONNECTOR_CATEGORIES.contains(model.getCategory())) {
      applyTemplate(LICENSE_VM, outputDir.resolve("LICENSE_HEADER.txt"));
    }
  }
}
