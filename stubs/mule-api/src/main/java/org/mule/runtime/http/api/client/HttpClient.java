/* Stand-in for the extension host API type HttpClient: only the members this project calls, written from its callers. */
package org.mule.runtime.http.api.client;

import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.http.HttpRequest.BodyPublisher;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import javax.net.ssl.SSLContext;

import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.http.api.client.auth.HttpAuthentication;
import org.mule.runtime.http.api.client.proxy.ProxyConfig;
import org.mule.runtime.http.api.domain.entity.InputStreamHttpEntity;
import org.mule.runtime.http.api.domain.message.request.HttpRequest;
import org.mule.runtime.http.api.domain.message.response.HttpResponse;

/**
 * The host's HTTP client, backed by {@code java.net.http}.
 */
public class HttpClient {

  /** Headers that java.net.http sets itself and refuses from callers. */
  private static final Set<String> RESTRICTED = Set.of("connection", "content-length", "expect", "host", "upgrade");

  private final SSLContext sslContext;
  private final ProxyConfig proxy;
  private java.net.http.HttpClient client;

  public HttpClient() {
    this(null, null);
  }

  /**
   * A client that sends its requests through the proxy, when one is given.
   */
  public HttpClient(SSLContext sslContext, ProxyConfig proxy) {
    this.sslContext = sslContext;
    this.proxy = proxy;
  }

  public void start() {
    // Every request follows redirects (NORMAL follows all but HTTPS to HTTP), because the option
    // is fixed on the client here; the per-request followsRedirect option is never read in this
    // stub, unlike the host's client, which follows or stops per request as the option says.
    java.net.http.HttpClient.Builder builder = java.net.http.HttpClient.newBuilder()
        .followRedirects(java.net.http.HttpClient.Redirect.NORMAL);
    if (sslContext != null) {
      builder.sslContext(sslContext);
    }
    if (proxy != null) {
      builder.proxy(proxySelector(proxy));
      if (proxy.getUsername() != null) {
        builder.authenticator(proxyAuthenticator(proxy));
      }
    }
    client = builder.build();
  }

  public void stop() {
    if (client != null) {
      client.close();
      client = null;
    }
  }

  public HttpResponse send(HttpRequest request, HttpRequestOptions options) throws IOException, InterruptedException {
    return toResponse(client().send(toJdkRequest(request, options), BodyHandlers.ofInputStream()));
  }

  public CompletableFuture<HttpResponse> sendAsync(HttpRequest request, HttpRequestOptions options) {
    return client().sendAsync(toJdkRequest(request, options), BodyHandlers.ofInputStream()).thenApply(HttpClient::toResponse);
  }

  private java.net.http.HttpClient client() {
    if (client == null) {
      start();
    }
    return client;
  }

  private static java.net.http.HttpRequest toJdkRequest(HttpRequest request, HttpRequestOptions options) {
    java.net.http.HttpRequest.Builder builder = java.net.http.HttpRequest.newBuilder(request.getUri())
        .timeout(Duration.ofMillis(Math.max(1, options.getResponseTimeout())))
        .method(request.getMethod(), body(request));
    for (Map.Entry<String, String> header : request.getHeaders().entryList()) {
      if (!RESTRICTED.contains(header.getKey().toLowerCase())) {
        builder.header(header.getKey(), header.getValue());
      }
    }
    options.getAuthentication().ifPresent(auth -> {
      // Non-preemptive credentials, which the stub's HttpAuthentication.digest creates, make the
      // send fail with UnsupportedOperationException in this stub, unlike the host's client, which
      // answers the server's digest challenge.
      if (!auth.isPreemptive()) {
        throw new UnsupportedOperationException("Digest authentication is not supported by this stand-in HTTP client");
      }
      builder.header("Authorization", basic(auth));
    });
    return builder.build();
  }

  /**
   * The proxy for every host but the proxy's non-proxy hosts (a comma separated list), which are reached directly.
   */
  private static ProxySelector proxySelector(ProxyConfig proxy) {
    List<String> direct = proxy.getNonProxyHosts() == null ? List.of()
        : Arrays.stream(proxy.getNonProxyHosts().split(",")).map(String::trim).toList();
    List<Proxy> through = List.of(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(proxy.getHost(), proxy.getPort())));
    return new ProxySelector() {

      @Override
      public List<Proxy> select(URI uri) {
        return direct.stream().anyMatch(host -> host.equalsIgnoreCase(uri.getHost())) ? List.of(Proxy.NO_PROXY) : through;
      }

      @Override
      public void connectFailed(URI uri, SocketAddress address, IOException e) {}
    };
  }

  /**
   * Answers the proxy's authentication challenge (407) with the proxy's username and password. java.net.http
   * answers Basic challenges of a proxy of plain HTTP requests; for HTTPS through a proxy (a CONNECT tunnel) the JDK
   * disables Basic unless {@code jdk.http.auth.tunneling.disabledSchemes} allows it.
   */
  private static Authenticator proxyAuthenticator(ProxyConfig proxy) {
    return new Authenticator() {

      @Override
      protected PasswordAuthentication getPasswordAuthentication() {
        return getRequestorType() != RequestorType.PROXY ? null
            : new PasswordAuthentication(proxy.getUsername(),
                                         proxy.getPassword() == null ? new char[0] : proxy.getPassword().toCharArray());
      }
    };
  }

  private static BodyPublisher body(HttpRequest request) {
    if (request.getEntity() == null) {
      return BodyPublishers.noBody();
    }
    try (InputStream content = request.getEntity().getContent()) {
      byte[] bytes = content == null ? new byte[0] : content.readAllBytes();
      return bytes.length == 0 ? BodyPublishers.noBody() : BodyPublishers.ofByteArray(bytes);
    } catch (IOException e) {
      throw new IllegalArgumentException("Could not read the request body", e);
    }
  }

  private static String basic(HttpAuthentication auth) {
    String credentials = auth.getUsername() + ":" + auth.getPassword();
    return "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
  }

  private static HttpResponse toResponse(java.net.http.HttpResponse<InputStream> response) {
    MultiMap<String, String> headers = new MultiMap<>();
    for (Map.Entry<String, List<String>> header : response.headers().map().entrySet()) {
      if (!header.getKey().startsWith(":")) {
        headers.put(header.getKey(), header.getValue());
      }
    }
    OptionalLong length = response.headers().firstValueAsLong("Content-Length");
    return HttpResponse.builder()
        .statusCode(response.statusCode())
        .reasonPhrase(reasonPhrase(response.statusCode()))
        .headers(headers)
        .entity(new InputStreamHttpEntity(response.body(), length))
        .build();
  }

  /**
   * java.net.http does not expose the reason phrase, so the standard one for the code is used.
   */
  private static String reasonPhrase(int status) {
    switch (status) {
      case 200: return "OK";
      case 201: return "Created";
      case 202: return "Accepted";
      case 204: return "No Content";
      case 400: return "Bad Request";
      case 401: return "Unauthorized";
      case 403: return "Forbidden";
      case 404: return "Not Found";
      case 405: return "Method Not Allowed";
      case 409: return "Conflict";
      case 422: return "Unprocessable Entity";
      case 429: return "Too Many Requests";
      case 500: return "Internal Server Error";
      case 502: return "Bad Gateway";
      case 503: return "Service Unavailable";
      // Codes outside this table get an empty reason phrase in this stub, where the host's client
      // reports the phrase the server sent.
      default: return "";
    }
  }
}
