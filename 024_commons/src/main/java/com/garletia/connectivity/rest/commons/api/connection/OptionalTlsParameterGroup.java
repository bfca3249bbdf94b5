/*
 * Lets the configuration choose the protocol, HTTP by default, and optionally a TLS context. The
 * getters return both as set, leaving any pairing of the two to the code that reads the group.
 */
package com.garletia.connectivity.rest.commons.api.connection;

import org.mule.runtime.api.tls.TlsContextFactory;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.http.api.HttpConstants;

/**
 * TLS settings that a connection may leave out: plain HTTP then.
 */
public class OptionalTlsParameterGroup implements TlsParameterGroup {

  /**
   * The field initializer and the annotation default both name HTTP, so the value is HTTP whether
   * or not the runtime injects the default.
   */
  @Parameter
  @Optional(defaultValue = "HTTP")
  @DisplayName("Protocol")
  private HttpConstants.Protocol protocol = HttpConstants.Protocol.HTTP;

  /**
   * May stay null, for instance when the protocol is HTTP, so readers must handle a missing
   * context.
   */
  @Parameter
  @Optional
  @DisplayName("TLS Configuration")
  private TlsContextFactory tlsContext;

  @Override
  public HttpConstants.Protocol getProtocol() {
    return protocol;
  }

  @Override
  public TlsContextFactory getTlsContext() {
    return tlsContext;
  }
}
