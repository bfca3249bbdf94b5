/*
 * Maven goal, by default bound to install, that publishes the project artifact through FastTrack
 * to the configured Salesforce orgs. execute collects org lists from the inline
 * salesforceTargetOrgs parameter and from the JSON file read by loadTargetOrgsFile. It builds a
 * FastTrack with those sources, publishes the artifact file under name, and records the outcome
 * with writeMojoResult. Failures inside the try are recorded as a FAST_TRACK_DEPLOY FAILURE and
 * fail the build only when failIfFastTrackFails is set.
 */
package com.garletia.connectivity.flow.maven.api.mojo;

import com.google.gson.Gson;
import com.garletia.connectivity.flow.maven.api.model.fasttrack.auth.SalesforceTargetOrgs;
import com.garletia.connectivity.flow.maven.internal.sf.FastTrack;
import com.garletia.connectivity.maven.api.model.Phase;
import com.garletia.connectivity.maven.api.model.Status;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import lombok.Getter;
import lombok.Setter;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;
import org.apache.maven.project.artifact.ProjectArtifactMetadata;
import org.jspecify.annotations.Nullable;

@Mojo(
    name = "flowFastTrack",
    defaultPhase = LifecyclePhase.INSTALL,
    requiresDependencyCollection = ResolutionScope.COMPILE,
    threadSafe = true)
@Setter
@Getter
public class FlowFastTrackMojo extends AbstractFlowMojo {

  /**
   * Bound to the skipFlowFastTrack property; when true, execute logs and returns without recording
   * any result.
   */
  @Parameter(property = "skipFlowFastTrack")
  private boolean skipFlowFastTrack;

  /**
   * Defaults to the project name and is the name FastTrack publishes under; an empty value throws
   * before the try, so it fails the build whatever failIfFastTrackFails says.
   */
  @Parameter(defaultValue = "${project.name}")
  private String name = "";

  @Parameter(defaultValue = "${project.resources[0].directory}/fastTrackOrganizations.json")
  private String salesforceTargetOrgsFile;

  /**
   * Inline orgs from the POM, used only when non-null and non-empty; when they are present, a
   * missing orgs file is tolerated.
   */
  @Parameter private @Nullable SalesforceTargetOrgs salesforceTargetOrgs;

  /**
   * With the default false, errors inside execute's try are recorded but do not fail the build.
   */
  @Parameter private boolean failIfFastTrackFails = false;

  public void execute() throws MojoExecutionException {

    if (skipFlowFastTrack) {
      getLog().info("Flow FastTrack Skipped");
      return;
    }

    if (name.isEmpty()) {
      getLog().error("Invalid Name");
      throw new MojoExecutionException("Invalid Static Resource Name");
    }

    try {
      final ArrayList<SalesforceTargetOrgs> targetOrgs = new ArrayList<>();

      if (salesforceTargetOrgs != null && !salesforceTargetOrgs.isEmpty()) {
        targetOrgs.add(salesforceTargetOrgs);
      }

      // By default this points at fastTrackOrganizations.json in the first resources directory. A
      // missing file is skipped when inline orgs are set; otherwise it throws, and that is handled
      // by the catch below.
      if (!salesforceTargetOrgsFile.isEmpty()
          && (targetOrgs.isEmpty() || new File(salesforceTargetOrgsFile).exists())) {
        // When inline orgs exist and the file also exists, the list holds two sources, with the
        // inline orgs first.
        targetOrgs.add(loadTargetOrgsFile());
      }

      // Reached when the file path is empty and no inline orgs are set; this exception is caught
      // below like any other failure.
      if (targetOrgs.isEmpty()) {
        getLog().error("No organizations set up");
        throw new MojoExecutionException(
            "Invalid configuration. You need to set at least one FastTrack org.");
      }

      final var builder =
          FastTrack.builder()
              .organizationsSources(targetOrgs)
              .failIfFastTrackFails(failIfFastTrackFails)
              .log(this.getLog());

      final FastTrack fastTrack = builder.build();
      fastTrack.publish(name, getArtifactFile());
      writeMojoResult(Phase.FAST_TRACK_DEPLOY, Status.SUCCESS);
    } catch (Exception ex) {
      writeMojoResult(Phase.FAST_TRACK_DEPLOY, Status.FAILURE, ex, Collections.emptyMap());
      if (failIfFastTrackFails) {
        throw new MojoExecutionException("Failed to FastTrack Flow Connector: " + ex.getMessage(), ex);
      }
    }
  }

  /**
   * Attaches the POM file to the project artifact as ProjectArtifactMetadata, then returns the
   * artifact's file for publishing.
   */
  private File getArtifactFile() {
    final Artifact artifact = project.getArtifact();
    // Attach the POM file to the artifact as metadata
    final File pomFile = project.getFile();
    final ProjectArtifactMetadata metadata = new ProjectArtifactMetadata(artifact, pomFile);
    artifact.addMetadata(metadata);
    return artifact.getFile();
  }

  /**
   * Parses the JSON file with Gson into SalesforceTargetOrgs; a missing file throws
   * IllegalArgumentException, and read or parse errors become MojoExecutionException; both end in
   * execute's catch.
   */
  private SalesforceTargetOrgs loadTargetOrgsFile()
      throws IllegalArgumentException, MojoExecutionException {
    final File file = new File(salesforceTargetOrgsFile);
    if (!file.exists()) {
      throw new IllegalArgumentException(
          "Salesforce Target Orgs File does not exist: " + salesforceTargetOrgsFile);
    }

    try (final var reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
      final Gson gson = new Gson();
      return gson.fromJson(reader, SalesforceTargetOrgs.class);
    } catch (Exception e) {
      throw new MojoExecutionException(
          "Failed to read Salesforce Target Orgs File: " + e.getMessage(), e);
    }
  }
}
