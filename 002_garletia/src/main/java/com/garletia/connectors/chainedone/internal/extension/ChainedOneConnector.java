/*
 * Entry point of the extension. It names the extension, sets the 'chained-one' XML prefix,
 * registers ChainedOneConfiguration as its only configuration and declares the shared REST error
 * types.
 */
package com.garletia.connectors.chainedone.internal.extension;

import com.garletia.connectivity.rest.commons.api.error.RestError;
import com.garletia.connectors.chainedone.internal.config.ChainedOneConfiguration;

import org.mule.runtime.extension.api.annotation.Configurations;
import org.mule.runtime.extension.api.annotation.Extension;
import org.mule.runtime.extension.api.annotation.dsl.xml.Xml;
import org.mule.runtime.extension.api.annotation.error.ErrorTypes;

@Extension(name = "ChainedOne Connector")
@Xml(prefix = "chained-one")
@Configurations(ChainedOneConfiguration.class)
@ErrorTypes(RestError.class)
public class ChainedOneConnector {
}
