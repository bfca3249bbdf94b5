/*
 * The request body is built once per publish and posted to each org in turn. It is a JSON object
 * with the name, a jar content type, private cache control and the Base64 text of the artifact
 * bytes. For each org an SFAuth is obtained and authenticated, then given the request builder
 * before the POST is sent with a new HttpClient.
 */
package com.garletia.connectivity.flow.maven.internal.sf;

import com.google.gson.Gson;
import com.garletia.connectivity.flow.maven.api.model.fasttrack.auth.AbstractAuthenticationType;
import com.garletia.connectivity.flow.maven.api.model.fasttrack.auth.SalesforceTargetOrgs;
import com.garletia.connectivity.flow.maven.internal.sf.auth.SFAuth;
import com.garletia.connectivity.flow.maven.internal.sf.auth.SFAuthFactory;

import java.io.File;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import lombok.Builder;

import org.apache.maven.plugin.logging.Log;

/**
 * Uploads a built connector artifact to every org of the given sources, as a static resource named
 * after the connector. Each org is authenticated through SFAuthFactory; a failing org is logged and
 * stops the publish only when failIfFastTrackFails is set.
 */
@Builder
public class FastTrack {

  /**
   * Because this path starts with a slash, URI.resolve keeps only the scheme and authority of the
   * instance URI and replaces its path.
   */
  private static final String STATIC_RESOURCE_PATH = "/services/data/v60.0/sobjects/StaticResource";

  private final List<SalesforceTargetOrgs> organizationsSources;
  private final boolean failIfFastTrackFails;
  private final Log log;

  public void publish(String name, File artifact) throws Exception {
    final String body =
        new Gson()
            .toJson(
                Map.of(
                    "Name", name,
                    "ContentType", "application/java-archive",
                    "CacheControl", "Private",
                    "Body", Base64.getEncoder().encodeToString(Files.readAllBytes(artifact.toPath()))));
    // Orgs of all sources are flattened into one list in source order, so an empty source list
    // publishes nothing and logs nothing.
    final List<? extends AbstractAuthenticationType> orgs =
        organizationsSources.stream().flatMap(SalesforceTargetOrgs::getAll).toList();
    for (AbstractAuthenticationType org : orgs) {
      try {
        final SFAuth auth = SFAuthFactory.getAuth(org);
        auth.authenticate();
        upload(auth, body);
        log.info("FastTrack: " + name + " uploaded to " + auth.getInstanceURI());
      } catch (Exception e) {
        log.error("FastTrack upload of " + name + " failed: " + e);
        // Without the flag the loop moves on to the next org; with it, the first failure ends the
        // publish and later orgs are not tried.
        if (failIfFastTrackFails) {
          throw e;
        }
      }
    }
  }

  private void upload(SFAuth auth, String body) throws Exception {
    final HttpRequest request =
        auth.authorize(
                HttpRequest.newBuilder()
                    .uri(auth.getInstanceURI().resolve(STATIC_RESOURCE_PATH))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(body)))
            .build();
    final HttpResponse<String> response =
        HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    // Any 2xx status passes: 201 / 100 is 2, while 400 / 100 is 4 and throws with the response
    // body in the message.
    if (response.statusCode() / 100 != 2) {
      throw new Exception(
          "Upload failed with code " + response.statusCode() + ": " + response.body());
    }
  }
}
