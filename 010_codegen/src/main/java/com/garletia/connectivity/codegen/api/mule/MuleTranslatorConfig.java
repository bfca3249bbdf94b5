package com.garletia.connectivity.codegen.api.mule;

import com.garletia.connectivity.codegen.api.config.ConnectorCustomizationHandler;
import com.garletia.connectivity.codegen.api.config.ConnectorTranslatorConfig;
import com.garletia.connectivity.codegen.api.transform.HTTPTransformsConfig;

/**
 * Configuration model for a connector to be translated into a Mule Platform.
 */
public interface MuleTranslatorConfig extends ConnectorTranslatorConfig, HTTPTransformsConfig {

  /**
   * {@inheritDoc}
   *
   * @return {@link ConnectorCustomizationHandler}
   */
  @Override
  ConnectorCustomizationHandler getCustomizationHandler();

}
