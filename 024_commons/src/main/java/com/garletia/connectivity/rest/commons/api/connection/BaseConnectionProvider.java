/*
 * Opens one HTTP connection per connect call, built from overridable hooks. The order is the
 * proxy, then the SSL context, then starting the client, then the authentication, default query
 * parameters and default headers, which are all handed to createConnection. Subclasses must supply
 * getBaseUri and may override the hooks; the expression language injected here is passed into
 * every connection. disconnect stops the client through the connection.
 */
package com.garletia.connectivity.rest.commons.api.connection;

import java.security.GeneralSecurityException;
import java.util.Optional;

import javax.inject.Inject;
import javax.net.ssl.SSLContext;

import com.garletia.connectivity.rest.commons.api.connection.validation.ConnectionValidationSettings;

import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.connection.ConnectionProvider;
import org.mule.runtime.api.connection.ConnectionValidationResult;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.http.api.HttpConstants;
import org.mule.runtime.http.api.client.HttpClient;
import org.mule.runtime.http.api.client.auth.HttpAuthentication;
import org.mule.runtime.http.api.client.proxy.ProxyConfig;

/**
 * Base class of the connection providers of REST connectors: starts an {@link HttpClient} (with the TLS context
 * when HTTPS is configured) and creates a {@link RestConnection} to {@link #getBaseUri()} over it.
 */
public abstract class BaseConnectionProvider implements ConnectionProvider<RestConnection> {

  /**
   * Milliseconds to wait for the response of a test connection request.
   */
  protected static final int DEFAULT_TEST_CONNECTION_TIMEOUT = 60000;

  @Inject
  private ExpressionLanguage expressionLanguage;

  /**
   * Supplied by each subclass; it is read again on every createConnection call.
   */
  public abstract String getBaseUri();

  public Optional<TlsParameterGroup> getTlsConfig() {
    return Optional.empty();
  }

  @Override
  public RestConnection connect() throws ConnectionException {
    ProxyConfig proxy = getProxyConfig();
    // A proxy with a null host counts as no proxy; a null SSL context means no TLS context is
    // handed to the client.
    HttpClient httpClient = new HttpClient(getSslContext(), proxy == null || proxy.getHost() == null ? null : proxy);
    // The client is started before the connection exists, and disconnect later stops it through
    // connection.stop.
    httpClient.start();
    return createConnection(httpClient, getAuthentication(), getDefaultQueryParams(), getDefaultHeaders());
  }

  /**
   * Overridable to return another RestConnection; by default the provider's simple class name
   * serves as the connection's config name.
   */
  protected RestConnection createConnection(HttpClient httpClient, HttpAuthentication authentication,
                                            MultiMap<String, String> defaultQueryParams,
                                            MultiMap<String, String> defaultHeaders) {
    return new DefaultRestConnection(getBaseUri(), getClass().getSimpleName(), httpClient, authentication,
                                     defaultQueryParams, defaultHeaders, expressionLanguage);
  }

  /**
   * The credentials sent with each request; none by default.
   */
  protected HttpAuthentication getAuthentication() {
    return null;
  }

  /**
   * The proxy that requests go through; none by default.
   */
  protected ProxyConfig getProxyConfig() {
    return null;
  }

  /**
   * A new map on every call lets a subclass add entries without affecting other connections, as
   * the bearer provider does.
   */
  protected MultiMap<String, String> getDefaultQueryParams() {
    return new MultiMap<>();
  }

  protected MultiMap<String, String> getDefaultHeaders() {
    return new MultiMap<>();
  }

  protected ExpressionLanguage getExpressionLanguage() {
    return expressionLanguage;
  }

  @Override
  public void disconnect(RestConnection connection) {
    connection.stop();
  }

  /**
   * Always reports success without any network call; the two-argument validate sends a real test
   * request.
   */
  @Override
  public ConnectionValidationResult validate(RestConnection connection) {
    return ConnectionValidationResult.success();
  }

  public ConnectionValidationResult validate(RestConnection connection, ConnectionValidationSettings settings) {
    // Uses the fixed 60000 ms timeout, whatever timeout the operations use.
    return connection.validate(settings, DEFAULT_TEST_CONNECTION_TIMEOUT);
  }

  private SSLContext getSslContext() throws ConnectionException {
    Optional<TlsParameterGroup> tls = getTlsConfig();
    // Null unless a TLS group is present, its protocol is HTTPS and it has a context; an HTTP
    // protocol with a context configured still gives null.
    if (!tls.isPresent() || tls.get().getProtocol() != HttpConstants.Protocol.HTTPS || tls.get().getTlsContext() == null) {
      return null;
    }
    try {
      return tls.get().getTlsContext().createSslContext();
    } catch (GeneralSecurityException e) {
      // A failure building the context fails connect with a ConnectionException instead of a bare
      // security exception.
      throw new ConnectionException("Could not create the TLS context", e);
    }
  }
}
