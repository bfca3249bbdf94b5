/*
 * Defines the abstract contract for generators and a static factory that maps a connector type to
 * a concrete generator. Callers get an instance from getTemplateEngine, then call applyTemplates
 * to produce the output.
 */
package com.garletia.connectivity.rest.sdk.templating;

import static com.garletia.connectivity.rest.sdk.api.ConnectorType.SDK_CONNECTOR;

import com.garletia.connectivity.rest.sdk.api.ConnectorType;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;

import java.nio.file.Path;
import java.util.Collections;

/**
 * Base for generators that write project files.
 */
public abstract class TemplateEntity {

  /**
   * Declared to throw TemplatingException, so each caller of a concrete generator has to handle
   * that checked failure.
   */
  public abstract void applyTemplates() throws TemplatingException;

  /**
   * Factory that picks the template entity for the requested connector type.
   */
  public static TemplateEntity getTemplateEngine(ConnectorType connectorType,
                                                 ConnectorModel model,
                                                 Path outputDir,
                                                 Path descriptorPath,
                                                 RestSdkRunConfiguration runConfiguration)
      throws TemplatingException {
    // Only SDK_CONNECTOR is supported. Other types throw IllegalArgumentException, not
    // TemplatingException.
    if (connectorType.equals(SDK_CONNECTOR)) {
      // The single descriptor path becomes a one-element immutable list of File. outputDir is
      // passed last here, unlike in the factory's own parameter order.
      return new SdkConnectorTemplateEntity(model, Collections.singletonList(descriptorPath.toFile()), runConfiguration,
                                            outputDir);
    } else {
      throw new IllegalArgumentException("Connector type not supported");
    }
  }
}
