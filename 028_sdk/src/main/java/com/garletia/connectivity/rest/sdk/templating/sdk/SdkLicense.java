/*
 * Renders LICENSE.md from the license template with the connector model bound as model, but only
 * when the connector's category is in the licensed list; for any other category applyTemplates
 * writes nothing.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorCategory;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.templating.VelocityTemplateEntity;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Writes the license of the generated connector. Only the licensed categories get one, the same
 * ones that get a license header.
 */
public class SdkLicense extends VelocityTemplateEntity {

  /**
   * Checked with List.contains, so a null category matches no entry and gets no license.
   */
  private static final List<ConnectorCategory> LICENSED_CONNECTOR_CATEGORIES =
      Arrays.asList(ConnectorCategory.SELECT, ConnectorCategory.PREMIUM);
  private static final String LICENSE_VM = "templates/sdk/license.vm";
  private final ConnectorModel model;

  public SdkLicense(Path outputDir, ConnectorModel connectorModel) {
    super(outputDir);
    this.model = connectorModel;
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    if (LICENSED_CONNECTOR_CATEGORIES.contains(model.getCategory())) {
      // Only the model is bound; unlike the pom, the run configuration is not passed to this
      // template.
      applyTemplate(LICENSE_VM, outputDir.resolve("LICENSE.md"), Collections.singletonMap("model", model));
    }
  }
}
