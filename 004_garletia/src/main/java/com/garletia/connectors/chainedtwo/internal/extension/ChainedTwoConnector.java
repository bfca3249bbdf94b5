/*
 * Entry point of the extension. It names the extension, sets the 'chained-two' XML prefix,
 * registers ChainedTwoConfiguration as its only configuration and declares the shared REST error
 * types.
 */
package com.garletia.connectors.chainedtwo.internal.extension;

import com.garletia.connectivity.rest.commons.api.error.RestError;
import com.garletia.connectors.chainedtwo.internal.config.ChainedTwoConfiguration;

import org.mule.runtime.extension.api.annotation.Configurations;
import org.mule.runtime.extension.api.annotation.Extension;
import org.mule.runtime.extension.api.annotation.dsl.xml.Xml;
import org.mule.runtime.extension.api.annotation.error.ErrorTypes;

@Extension(name = "ChainedTwo Connector")
@Xml(prefix = "chained-two")
@Configurations(ChainedTwoConfiguration.class)
@ErrorTypes(RestError.class)
public class ChainedTwoConnector {
}
