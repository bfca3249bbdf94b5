package com.garletia.connectivity.rest.commons.mojo.internal.exported.packages.mojo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.maven.plugin.MojoExecutionException;

/**
 * Fails when an exported package lies outside the connector's API (no segment named {@code api}): such a package
 * holds the classes (POJOs) that the API merely depends on. Packages on the allow list may be exported anyway.
 */
public class NonExportablePOJOsPackagesRule {

  private static final String API = "api";

  private final List<String> exportedPackages;
  private final List<String> allowList;

  public NonExportablePOJOsPackagesRule(List<String> exportedPackages, List<String> allowList) {
    this.exportedPackages = exportedPackages;
    this.allowList = allowList != null ? allowList : Collections.emptyList();
  }

  public void validate() throws MojoExecutionException {
    List<String> pojoPackages = exportedPackages.stream()
        .filter(exportedPackage -> !Arrays.asList(exportedPackage.split("\\.")).contains(API))
        .filter(exportedPackage -> !allowList.contains(exportedPackage))
        .collect(Collectors.toList());
    if (!pojoPackages.isEmpty()) {
      throw new MojoExecutionException("The connector exports packages outside its API: " + pojoPackages
          + " (add them to rest.connector.commons.allowList to allow them)");
    }
  }
}
