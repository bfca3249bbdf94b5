/*
 * Tests that writeMojoResult of AbstractConnectivityMojo keeps one execution-report.json under the
 * project build directory across successive calls. A single mojo gets three calls, and after each
 * one the file is parsed with Gson and checked. The report holds a name taken from the artifactId
 * and an overall status. phasesSummary holds one entry per phase, with its status, rawMessage and
 * messages by level. Phases keep the order in which they were first written, and the overall
 * status stays FAILURE once any phase has failed.
 */
package com.garletia.connectivity.maven.api.mojo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.connectivity.maven.api.model.Level;
import com.garletia.connectivity.maven.api.model.Phase;
import com.garletia.connectivity.maven.api.model.Status;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.apache.maven.project.MavenProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The execution report that the goals share through ${build.dir}/execution-report.json.
 */
class MojoResultReportTest {

  @TempDir
  Path dir;

  /**
   * Anonymous subclass with an empty execute, used only to reach setProject and writeMojoResult.
   */
  private final AbstractConnectivityMojo mojo = new AbstractConnectivityMojo() {
    @Override
    public void execute() {
    }
  };

  private JsonObject report(Path file) throws Exception {
    return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
  }

  @Test
  void eachPhaseIsKeptAndOneFailureFailsTheReport() throws Exception {
    MavenProject project = new MavenProject();
    project.setGroupId("g");
    project.setArtifactId("a");
    project.setVersion("1.0");
    // A nested path that does not exist yet, so the first write has to create the missing
    // directories before the read can succeed.
    Path build = dir.resolve("target/nested");
    project.getBuild().setDirectory(build.toString());
    mojo.setProject(project);
    Path file = build.resolve("execution-report.json");

    mojo.writeMojoResult(Phase.VALIDATE, Status.SUCCESS);
    JsonObject json = report(file);
    assertEquals("a", json.get("name").getAsString());
    assertEquals("SUCCESS", json.get("status").getAsString());

    // The overload that also takes the cause and the messages grouped by level.
    mojo.writeMojoResult(Phase.PACKAGE, Status.FAILURE, new IllegalStateException("no icon"),
        Map.of(Level.ERROR, List.of("Icon missing")));
    json = report(file);
    assertEquals("FAILURE", json.get("status").getAsString());
    JsonObject phases = json.getAsJsonObject("phasesSummary");
    assertEquals("SUCCESS", phases.getAsJsonObject("VALIDATE").get("status").getAsString());
    JsonObject failed = phases.getAsJsonObject("PACKAGE");
    // Only the prefix is checked: the exception's class name followed by its message.
    assertTrue(failed.get("rawMessage").getAsString().startsWith("java.lang.IllegalStateException: no icon"));
    assertEquals("Icon missing", failed.getAsJsonObject("messages").getAsJsonArray("ERROR").get(0).getAsString());

    // A rerun replaces the phase's entry, but the report stays failed.
    mojo.writeMojoResult(Phase.PACKAGE, Status.SUCCESS);
    json = report(file);
    phases = json.getAsJsonObject("phasesSummary");
    // The rerun of PACKAGE keeps its original position after VALIDATE.
    assertEquals(List.of("VALIDATE", "PACKAGE"), List.copyOf(phases.keySet()));
    assertEquals("SUCCESS", phases.getAsJsonObject("PACKAGE").get("status").getAsString());
    assertTrue(phases.getAsJsonObject("PACKAGE").getAsJsonObject("messages").isEmpty());
    assertEquals("FAILURE", json.get("status").getAsString());
  }
}
