/*
 * Stand-in for a Salesforce org, for the flowFastTrack goal: a small local HTTP server that answers
 * the OAuth2 username-password token request and keeps the static resources uploaded to it.
 */
package com.garletia.connectivity.stubs.sforg;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Start: {@code OrgServer port=8095 username=u password=p clientId=k clientSecret=s dir=uploads}.
 * The token request is answered only for these credentials; uploads need the issued bearer token
 * and are written as {@code <dir>/<Name>.jar}.
 */
public class OrgServer {

  private final Map<String, String> settings;
  private final Set<String> tokens = ConcurrentHashMap.newKeySet();
  private final Gson gson = new Gson();
  private HttpServer server;

  public OrgServer(Map<String, String> settings) {
    this.settings = settings;
  }

  public static void main(String[] args) throws IOException {
    final Map<String, String> settings = new HashMap<>();
    for (String arg : args) {
      final String[] pair = arg.split("=", 2);
      settings.put(pair[0], pair.length > 1 ? pair[1] : "");
    }
    final OrgServer org = new OrgServer(settings);
    org.start();
    System.out.println("Stand-in org listening on " + org.url());
  }

  public void start() throws IOException {
    server =
        HttpServer.create(
            new InetSocketAddress("localhost", Integer.parseInt(settings.getOrDefault("port", "0"))), 0);
    server.createContext("/services/oauth2/token", this::token);
    server.createContext("/services/data/", this::upload);
    server.start();
  }

  public void stop() {
    server.stop(0);
  }

  public String url() {
    return "http://localhost:" + server.getAddress().getPort();
  }

  private void token(HttpExchange exchange) throws IOException {
    final Map<String, String> form = new HashMap<>();
    for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
      final String[] kv = pair.split("=", 2);
      form.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
    }
    final boolean valid =
        "POST".equals(exchange.getRequestMethod())
            && "password".equals(form.get("grant_type"))
            && settings.get("username").equals(form.get("username"))
            && settings.get("password").equals(form.get("password"))
            && settings.get("clientId").equals(form.get("client_id"))
            && settings.get("clientSecret").equals(form.get("client_secret"));
    if (!valid) {
      send(exchange, 400, Map.of("error", "invalid_grant", "error_description", "authentication failure"));
      return;
    }
    final String token = UUID.randomUUID().toString();
    tokens.add(token);
    // The reply holds only access_token, instance_url and token_type, while the Salesforce
    // username-password token response also carries id, issued_at and signature.
    send(exchange, 200, Map.of("access_token", token, "instance_url", url(), "token_type", "Bearer"));
  }

  private void upload(HttpExchange exchange) throws IOException {
    final String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
    if (!authorization.startsWith("Bearer ") || !tokens.contains(authorization.substring(7))) {
      // Salesforce REST errors come as a JSON array of objects with message and errorCode. This
      // stub sends a single object with errorCode only, here and in the 400 and 404 replies below.
      send(exchange, 401, Map.of("errorCode", "INVALID_SESSION_ID"));
      return;
    }
    if (!"POST".equals(exchange.getRequestMethod())
        || !exchange.getRequestURI().getPath().endsWith("/sobjects/StaticResource")) {
      send(exchange, 404, Map.of("errorCode", "NOT_FOUND"));
      return;
    }
    final Map<?, ?> resource =
        gson.fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), Map.class);
    final String name = String.valueOf(resource.get("Name"));
    if (!name.matches("[A-Za-z0-9_\\-.]+") || !(resource.get("Body") instanceof String body)) {
      send(exchange, 400, Map.of("errorCode", "INVALID_FIELD"));
      return;
    }
    final Path file = Path.of(settings.getOrDefault("dir", "uploads")).resolve(name + ".jar");
    Files.createDirectories(file.getParent());
    Files.write(file, Base64.getDecoder().decode(body));
    System.out.println("Stored " + name + " (" + Files.size(file) + " bytes) at " + file);
    // Salesforce returns an empty errors array alongside id and success, and this body leaves it
    // out.
    send(exchange, 201, Map.of("id", UUID.randomUUID().toString(), "success", true));
  }

  private void send(HttpExchange exchange, int status, Object body) throws IOException {
    final byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, bytes.length);
    exchange.getResponseBody().write(bytes);
    exchange.close();
  }

  private static String decode(String value) {
    return URLDecoder.decode(value, StandardCharsets.UTF_8);
  }
}
