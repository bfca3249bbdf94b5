/*
 * Runs the packaging goal against a bare Maven project whose build directory is a fresh temporary
 * folder per test, then parses the JSON files it leaves there. One test checks the artifact
 * descriptor under classes/META-INF/mule-artifact and an execution report marked SUCCESS. The
 * other occupies the descriptor's folder path with a plain file and expects the goal to throw
 * while still leaving a report marked FAILURE.
 */
package com.garletia.connectivity.mule.maven.mojo;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MulePackagingMojoTest {

  @TempDir
  Path buildDirectory;

  /**
   * The artifact id set here is what the descriptor's "name" is expected to echo; each test builds
   * its own goal with the reference it passes.
   */
  private MulePackagingMojo mojo(String dwRef) {
    MavenProject project = new MavenProject();
    project.setArtifactId("pulse-connector");
    project.getBuild().setDirectory(buildDirectory.toString());
    MulePackagingMojo mojo = new MulePackagingMojo();
    mojo.setProject(project);
    mojo.setDwRef(dwRef);
    return mojo;
  }

  /**
   * Paths are relative to the temporary build directory; a missing file or non-object JSON makes
   * the test fail here.
   */
  private JsonObject read(String path) throws Exception {
    return JsonParser.parseString(Files.readString(buildDirectory.resolve(path))).getAsJsonObject();
  }

  /**
   * The expected model reference is the given reference without its last segment, e.g.
   * com::example::pulse::Connector::connector gives com::example::pulse::Connector.
   */
  @Test
  void writesMuleArtifactDescriptorAndExecutionReport() throws Exception {
    mojo("com::example::pulse::Connector::connector").execute();

    JsonObject descriptor = read("classes/META-INF/mule-artifact/mule-artifact.json");
    assertThat(descriptor.get("name").getAsString(), is("pulse-connector"));
    assertThat(descriptor.get("minMuleVersion").getAsString(), is("4.8.0"));
    assertThat(descriptor.getAsJsonObject("extensionModelLoaderDescriptor").getAsJsonObject("attributes")
        .get("modelReference").getAsString(), is("com::example::pulse::Connector"));
    // The report is checked only by a substring of its JSON text, not by a specific field.
    assertThat(read("execution-report.json").toString().contains("SUCCESS"), is(true));
  }

  @Test
  void reportsFailureWhenTheDescriptorCannotBeWritten() throws Exception {
    // A file where the descriptor's folder must go makes the write fail.
    Files.writeString(buildDirectory.resolve("classes"), "");

    // The goal must throw, and the report must still be written afterwards, or the read on the
    // next line fails.
    assertThrows(MojoExecutionException.class, () -> mojo("com::example::pulse::Connector::connector").execute());
    assertThat(read("execution-report.json").toString().contains("FAILURE"), is(true));
  }
}
