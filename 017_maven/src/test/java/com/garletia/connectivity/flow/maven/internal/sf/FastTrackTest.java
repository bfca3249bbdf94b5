/*
 * Tests publishing against a local org server started per test from a credentials map and an
 * upload folder; the server stores each upload as the resource name plus .jar. The tests cover a
 * good and a bad password, a failing org among several when failures are not fatal, and the mojo
 * path that takes its orgs inline. Each test stops the server in a finally block, so a failed
 * assertion does not leave it running.
 */
package com.garletia.connectivity.flow.maven.internal.sf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garletia.connectivity.flow.maven.api.model.fasttrack.auth.SalesforceTargetOrgs;
import com.garletia.connectivity.flow.maven.api.mojo.FlowFastTrackMojo;
import com.garletia.connectivity.flow.maven.api.model.fasttrack.auth.UserNamePassword;
import com.garletia.connectivity.stubs.sforg.OrgServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.apache.maven.artifact.DefaultArtifact;
import org.apache.maven.artifact.handler.DefaultArtifactHandler;
import org.apache.maven.plugin.logging.SystemStreamLog;
import org.apache.maven.project.MavenProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FastTrackTest {

  @Test
  void uploadsTheArtifactAndFailsOnAWrongPassword(@TempDir Path dir) throws Exception {
    OrgServer org = startOrg(dir.resolve("org"));
    try {
      // The artifact content is arbitrary; the test only checks that the stored file is the same,
      // byte for byte.
      File jar = Files.write(dir.resolve("connector.jar"), new byte[] {80, 75, 3, 4, 1, 2}).toFile();

      fastTrack(org, "secret").publish("orders_connector", jar);
      assertArrayEquals(Files.readAllBytes(jar.toPath()),
          Files.readAllBytes(dir.resolve("org/orders_connector.jar")));

      // With failIfFastTrackFails set, the authentication exception leaves publish unchanged, so
      // its own message is asserted.
      Exception failure = assertThrows(Exception.class, () -> fastTrack(org, "wrong").publish("other", jar));
      assertEquals("Authentication Failed with Code: 400", failure.getMessage());
    } finally {
      org.stop();
    }
  }

  @Test
  void aFailingOrgDoesNotStopTheOthersUnlessAskedTo(@TempDir Path dir) throws Exception {
    OrgServer org = startOrg(dir);
    try {
      File jar = Files.write(dir.resolve("connector.jar"), new byte[] {80, 75}).toFile();
      // The wrong-password org comes first; with failures not fatal its error is only logged and
      // the second source still uploads, which the file check proves.
      FastTrack fastTrack = FastTrack.builder()
          .organizationsSources(List.of(new SalesforceTargetOrgs(List.of(credentials(org, "wrong"))),
              new SalesforceTargetOrgs(List.of(credentials(org, "secret")))))
          .failIfFastTrackFails(false)
          .log(new SystemStreamLog())
          .build();

      fastTrack.publish("orders_connector", jar);
      assertArrayEquals(Files.readAllBytes(jar.toPath()), Files.readAllBytes(dir.resolve("orders_connector.jar")));
    } finally {
      org.stop();
    }
  }

  @Test
  void theMojoPublishesToInlineOrgsWhenTheOrgsFileIsMissing(@TempDir Path dir) throws Exception {
    OrgServer org = startOrg(dir.resolve("org"));
    try {
      File jar = Files.write(dir.resolve("connector.jar"), new byte[] {80, 75, 3, 4}).toFile();
      MavenProject project = new MavenProject();
      project.getBuild().setDirectory(dir.resolve("target").toString());
      // The project's artifact carries the jar file that the uploaded bytes are compared against.
      project.setArtifact(new DefaultArtifact("g", "orders", "1.0.0", "compile", "jar", null, new DefaultArtifactHandler("jar")));
      project.getArtifact().setFile(jar);
      FlowFastTrackMojo mojo = new FlowFastTrackMojo();
      mojo.setProject(project);
      mojo.setName("orders_connector");
      mojo.setSalesforceTargetOrgs(new SalesforceTargetOrgs(List.of(credentials(org, "secret"))));
      // The orgs file path points into the temporary folder where nothing is written, so only the
      // inline orgs can be used.
      mojo.setSalesforceTargetOrgsFile(dir.resolve("src/main/resources/fastTrackOrganizations.json").toString());
      mojo.setFailIfFastTrackFails(true);

      mojo.execute();
      assertArrayEquals(Files.readAllBytes(jar.toPath()), Files.readAllBytes(dir.resolve("org/orders_connector.jar")));
    } finally {
      org.stop();
    }
  }

  /** A stand-in org that takes dev@example.org / secret and keeps the uploads in the given folder. */
  private static OrgServer startOrg(Path uploads) throws Exception {
    OrgServer org = new OrgServer(Map.of("username", "dev@example.org", "password", "secret",
        "clientId", "key", "clientSecret", "keySecret", "dir", uploads.toString()));
    org.start();
    return org;
  }

  private static FastTrack fastTrack(OrgServer org, String password) {
    return FastTrack.builder()
        .organizationsSources(List.of(new SalesforceTargetOrgs(List.of(credentials(org, password)))))
        .failIfFastTrackFails(true)
        .log(new SystemStreamLog())
        .build();
  }

  private static UserNamePassword credentials(OrgServer org, String password) {
    // Argument order is user name, password, consumer key, consumer secret, authorization server;
    // the key pair matches the server's clientId and clientSecret, and the server's URL is the
    // authorization server.
    return new UserNamePassword("dev@example.org", password, "key", "keySecret", org.url());
  }
}
