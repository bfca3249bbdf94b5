/*
 * Obtains an OAuth2 bearer token through the password grant and adds it to requests. authorize
 * calls authenticate only while no token is held, then sets the Authorization header on the
 * caller's builder. authenticate posts URL-encoded credentials to the token endpoint. On a 200
 * reply it stores the access token and instance URI from the JSON body, and getInstanceURI returns
 * null until then.
 */
package com.garletia.connectivity.flow.maven.internal.sf.auth;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garletia.connectivity.flow.maven.api.model.fasttrack.auth.UserNamePassword;

import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import lombok.Builder;

@Builder
public class UserNamePasswordAuth implements SFAuth {

  /**
   * Placeholder order matches the arguments in authenticate: user name, password, consumer key,
   * consumer secret.
   */
  private static final String FORM_TEMPLATE =
      "grant_type=password&username=%s&password=%s&client_id=%s&client_secret=%s";
  /**
   * An authorization server value S yields S/services/oauth2/token, and no slash is trimmed, so a
   * trailing slash in S gives a double slash.
   */
  private static final String TOKEN_URL_TEMPLATE = "%s/services/oauth2/token";

  private final UserNamePassword authInfo;

  private String accessToken;

  private URI instanceUrl;

  private final String tokenUrl;
  private final HttpClient authHttpClient;

  @Override
  public HttpRequest.Builder authorize(HttpRequest.Builder requestBuilder) throws Exception {
    if (accessToken == null) {
      authenticate();
    }
    requestBuilder.header("Authorization", "Bearer " + accessToken);
    return requestBuilder;
  }

  @Override
  public URI getInstanceURI() {
    return instanceUrl;
  }

  @Override
  public void authenticate() throws Exception {
    // With no injected client, each call builds a new default HttpClient.
    HttpClient client = authHttpClient != null ? authHttpClient : HttpClient.newHttpClient();

    // Construct the POST request
    String formData = String.format(FORM_TEMPLATE, encode(authInfo.getUserName()), encode(authInfo.getPassword()),
        encode(authInfo.getConsumerKey()), encode(authInfo.getConsumerSecret()));
    HttpRequest authRequest = HttpRequest.newBuilder()
        .uri(URI.create(getTokenUrl()))
        .header("Content-Type", "application/x-www-form-urlencoded")
        .POST(HttpRequest.BodyPublishers.ofString(formData))
        .build();

    try {
      HttpResponse<String> authResponse =
          client.send(authRequest, HttpResponse.BodyHandlers.ofString());

      // Any status other than 200, including other 2xx codes, fails, leaving the stored token and
      // URI unchanged.
      if (authResponse.statusCode() != 200) {
        throw new Exception("Authentication Failed with Code: " + authResponse.statusCode());
      }

      Gson gson = new Gson();
      Type type = new TypeToken<Map<String, String>>() {}.getType();
      Map<String, String> tokenResponse = gson.fromJson(authResponse.body(), type);
      accessToken = tokenResponse.get("access_token");
      instanceUrl = new URI(tokenResponse.get("instance_url"));
    } catch (ConnectException e) {
      // Only connection failures are wrapped with the target URI, and other I/O or interruption
      // errors propagate as thrown.
      throw new Exception("Failed to connect to " + authRequest.uri(), e);
    }
  }

  // Form values must be URL-encoded so characters like '&' or '+' don't corrupt the request body
  private static String encode(String value) {
    return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8);
  }

  private String getTokenUrl() {
    return String.format(TOKEN_URL_TEMPLATE, authInfo.getAuthorizationServer());
  }
}
