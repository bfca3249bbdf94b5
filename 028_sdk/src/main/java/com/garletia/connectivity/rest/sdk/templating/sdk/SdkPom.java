/*
 * Renders pom.xml at the root of the output folder from the pom template, binding the connector
 * model as model and the run configuration as run.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.templating.VelocityTemplateEntity;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;

import java.nio.file.Path;
import java.util.Map;

/**
 * Writes the Maven project file (pom.xml) of the generated connector.
 */
public class SdkPom extends VelocityTemplateEntity {

  private static final String POM_VM = "templates/sdk/pom.vm";
  private final ConnectorModel model;
  private final RestSdkRunConfiguration runConfiguration;

  public SdkPom(Path outputDir, ConnectorModel connectorModel, RestSdkRunConfiguration runConfiguration) {
    super(outputDir);
    this.model = connectorModel;
    this.runConfiguration = runConfiguration;
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    // Map.of rejects null values, so a null model or run configuration fails here with a
    // NullPointerException before any file is opened.
    applyTemplate(POM_VM, outputDir.resolve("pom.xml"), Map.of("model", model, "run", runConfiguration));
  }
}
