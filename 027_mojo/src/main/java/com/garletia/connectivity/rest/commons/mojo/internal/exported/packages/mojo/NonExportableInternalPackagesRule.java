/*
 * Checks a list of exported package names and fails the build when any name has a dot-separated
 * segment equal to internal, naming every offender in one exception.
 */
package com.garletia.connectivity.rest.commons.mojo.internal.exported.packages.mojo;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.maven.plugin.MojoExecutionException;

/**
 * Fails when an exported package is an internal one, i.e. has a segment named {@code internal}.
 */
public class NonExportableInternalPackagesRule {

  private static final String INTERNAL = "internal";

  private final List<String> exportedPackages;

  public NonExportableInternalPackagesRule(List<String> exportedPackages) {
    this.exportedPackages = exportedPackages;
  }

  public void validate() throws MojoExecutionException {
    // Matching is by whole segment, so com.acme.internals.api passes while com.acme.internal.util
    // is collected; an empty list yields no offenders and passes.
    List<String> internal = exportedPackages.stream()
        .filter(exportedPackage -> Arrays.asList(exportedPackage.split("\\.")).contains(INTERNAL))
        .collect(Collectors.toList());
    if (!internal.isEmpty()) {
      throw new MojoExecutionException("The connector exports internal packages: " + internal);
    }
  }
}
