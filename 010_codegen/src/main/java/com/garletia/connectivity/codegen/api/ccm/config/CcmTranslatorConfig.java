/*
 * Supplies AMF-based defaults for translator configuration. The connection name is derived from
 * the scheme and flow, OAuth2 placement is fixed, and the customization handler is a
 * modularization strategy bound to one module name.
 */
package com.garletia.connectivity.codegen.api.ccm.config;

import amf.core.client.platform.model.domain.Shape;

import com.garletia.connectivity.codegen.api.config.TranslatorConfig;
import com.garletia.connectivity.codegen.internal.Helpers;
import com.garletia.connectivity.codegen.internal.ccm.config.DefaultCcmModularizationStrategy;

public interface CcmTranslatorConfig extends TranslatorConfig<AmfOperation, AmfConnection, Shape> {

  @Override
  default String getConnectionName(AmfConnection connectionModel) {
    return Helpers.getConnectionName(connectionModel.getScheme(), connectionModel.getFlow());
  }

  /**
   * Returns "basicAuth" for every connection unless an implementation overrides it.
   */
  default String getOAuth2Placement(AmfConnection connectionModel) {
    return "basicAuth";
  }

  @Override
  default CcmCustomizationHandler getCustomizationHandler() {
    // A new strategy instance is created on each call.
    return new DefaultCcmModularizationStrategy("ccm::codegen::Module");
  }

}
