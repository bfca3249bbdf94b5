/*
 * Loads or creates the JSON report at the build directory's execution-report.json and writes the
 * whole summary back on close. A missing file is written at once with the project's identity and
 * default status, so later goals read it back and add their phases. Callers use it as a resource:
 * construct it, update it, then close it to save.
 */
package com.garletia.connectivity.maven.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garletia.connectivity.maven.api.model.ExecutionSummary;
import com.garletia.connectivity.maven.api.model.PhaseSummary;
import com.garletia.connectivity.maven.api.model.Status;

import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.maven.project.MavenProject;

public class ExecutionReport implements Closeable {

  private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
  private final File reportFile;
  private final ExecutionSummary executionSummary;

  /**
   * A failed read of an existing file is rethrown as IllegalArgumentException. Creating the
   * directory or the initial file can throw IOException.
   */
  public ExecutionReport(MavenProject project) throws IllegalArgumentException, IOException {
    reportFile = getReportFile(project);
    if (reportFile.exists()) {
      try (FileReader reader = new FileReader(reportFile)) {
        executionSummary = gson.fromJson(reader, ExecutionSummary.class);
      } catch (IOException ex) {
        throw new IllegalArgumentException("Unexpected exception while reading the report file : " + reportFile, ex);
      }
    } else {
      executionSummary = new ExecutionSummary(
          project.getGroupId(),
          project.getArtifactId(),
          project.getVersion(),
          project.getName());
      initializeExecutionSummary(project.getBuild().getDirectory(), reportFile, executionSummary);
    }
  }

  public void update(final PhaseSummary summary) {
    executionSummary.getPhasesSummary().put(summary.getPhaseName(), summary);
    // The overall status becomes FAILURE if any stored phase failed, and nothing here sets it
    // back. For example, VALIDATE FAILURE followed by PACKAGE SUCCESS still leaves FAILURE.
    for (PhaseSummary entry : executionSummary.getPhasesSummary().values()) {
      if (entry.getStatus().equals(Status.FAILURE)) {
        executionSummary.setStatus(Status.FAILURE);
      }
    }
  }

  @Override
  public void close() throws IOException {
    // Overwrites the file with the pretty-printed summary, replacing the initial compact copy.
    final FileWriter writer = new FileWriter(reportFile);
    gson.toJson(executionSummary, writer);
    writer.close();
  }

  private File getReportFile(MavenProject project) {
    return new File(String.format("%s/execution-report.json", project.getBuild().getDirectory()));
  }

  private static void initializeExecutionSummary(String buildPath, File reportFile, ExecutionSummary executionSummary)
      throws IOException {
    // Creates the build directory first, because it may not exist yet when the first goal runs.
    Files.createDirectories(Path.of(buildPath));
    try (final FileWriter fileWriter = new FileWriter(reportFile)) {
      new Gson().toJson(executionSummary, fileWriter);
    }
  }
}
