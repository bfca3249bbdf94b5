/*
 * Interface exposing an HTTP protocol and a TLS context factory, plus a "Security" tab-name
 * constant.
 */
package com.garletia.connectivity.rest.commons.api.connection;

import org.mule.runtime.api.tls.TlsContextFactory;
import org.mule.runtime.http.api.HttpConstants;

public interface TlsParameterGroup {


  String TAB_NAME = "Security";

  HttpConstants.Protocol getProtocol();

  TlsContextFactory getTlsContext();

}
