/*
 * Exposes the HTTP protocol and TLS context that a connection uses, grouped under the Security
 * tab.
 */
package com.garletia.connectivity.chainedtwoconnector.rest.commons.api.connection;

import org.mule.runtime.api.tls.TlsContextFactory;
import org.mule.runtime.http.api.HttpConstants;

public interface TlsParameterGroup {
  String TAB_NAME = "Security";

  HttpConstants.Protocol getProtocol();

  TlsContextFactory getTlsContext();
}
