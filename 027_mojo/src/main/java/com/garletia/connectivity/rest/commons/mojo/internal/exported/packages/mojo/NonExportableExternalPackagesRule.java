package com.garletia.connectivity.rest.commons.mojo.internal.exported.packages.mojo;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProject;

/**
 * Fails when an exported package is not one of the project's own: its classes are not in the build output, so
 * they come from a dependency.
 */
public class NonExportableExternalPackagesRule {

  private final MavenProject project;
  private final List<String> exportedPackages;

  public NonExportableExternalPackagesRule(MavenProject project, List<String> exportedPackages) {
    this.project = project;
    this.exportedPackages = exportedPackages;
  }

  public void validate() throws MojoExecutionException {
    File outputDirectory = new File(project.getBuild().getOutputDirectory());
    List<String> external = exportedPackages.stream()
        .filter(exportedPackage -> !hasClasses(new File(outputDirectory, exportedPackage.replace('.', File.separatorChar))))
        .collect(Collectors.toList());
    if (!external.isEmpty()) {
      throw new MojoExecutionException("The connector exports packages that are not its own: " + external);
    }
  }

  private static boolean hasClasses(File packageDirectory) {
    File[] classes = packageDirectory.listFiles((dir, name) -> name.endsWith(".class"));
    return classes != null && classes.length > 0;
  }
}
