package com.garletia.connectivity.rest.commons.mojo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;

/**
 * Base class of the REST commons goals: hands the project to {@link #doExecute()} and reads the plugin descriptor
 * ({@code mule-artifact.json}) of the build.
 */
public abstract class BaseRestCommonsMojo extends AbstractMojo {

  @Parameter(defaultValue = "${project}", readonly = true, required = true)
  protected MavenProject project;

  @Override
  public void execute() throws MojoExecutionException {
    doExecute();
  }

  protected abstract void doExecute() throws MojoExecutionException;

  /**
   * The text of the descriptor at the given path; the build fails when it is not there.
   */
  protected String getMuleArtifact(Path muleArtifactPath) throws MojoExecutionException {
    if (!Files.isRegularFile(muleArtifactPath)) {
      throw new MojoExecutionException("Descriptor not found at " + muleArtifactPath);
    }
    try {
      return new String(Files.readAllBytes(muleArtifactPath), StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new MojoExecutionException("Could not read the descriptor at " + muleArtifactPath, e);
    }
  }
}
