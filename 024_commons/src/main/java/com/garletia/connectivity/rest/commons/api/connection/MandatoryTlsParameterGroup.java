/*
 * Fixes the protocol to HTTPS and exposes the one configured TLS context, so a connection built
 * from this group cannot fall back to plain HTTP.
 */
package com.garletia.connectivity.rest.commons.api.connection;

import org.mule.runtime.api.tls.TlsContextFactory;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.http.api.HttpConstants;

/**
 * TLS settings of a connection that is always HTTPS.
 */
public class MandatoryTlsParameterGroup implements TlsParameterGroup {

  @Parameter
  @DisplayName("TLS Configuration")
  private TlsContextFactory tlsContext;

  @Override
  public HttpConstants.Protocol getProtocol() {
    // Returned regardless of the TLS context, so the protocol never depends on configuration.
    return HttpConstants.Protocol.HTTPS;
  }

  @Override
  public TlsContextFactory getTlsContext() {
    return tlsContext;
  }
}
