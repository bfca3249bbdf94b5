/*
 * Runs each exported-package rule once with input that validates and once with input that throws
 * MojoExecutionException; the external rule's project is built around a JUnit temporary folder
 * used as the build output.
 */
package com.garletia.connectivity.rest.commons.mojo.internal.exported.packages.mojo;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.apache.maven.model.Build;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The three exported-package rules, each passing and failing.
 */
class NonExportablePackagesRulesTest {

  @Test
  void externalRuleAcceptsOnlyPackagesWithClassesInTheBuildOutput(@TempDir Path output) throws Exception {
    // The external rule only counts files ending in .class inside the package's folder, so an
    // empty file named Client.class is enough for com.acme.api to count as the project's own.
    Files.createDirectories(output.resolve("com/acme/api"));
    Files.createFile(output.resolve("com/acme/api/Client.class"));
    MavenProject project = new MavenProject();
    project.setBuild(new Build());
    project.getBuild().setOutputDirectory(output.toString());
    new NonExportableExternalPackagesRule(project, Collections.singletonList("com.acme.api")).validate();
    // org.json has no folder under the output, so listFiles gives null and the whole validation
    // fails, even though com.acme.api alone passed just before.
    assertThrows(MojoExecutionException.class,
                 () -> new NonExportableExternalPackagesRule(project, Arrays.asList("com.acme.api", "org.json")).validate());
  }

  @Test
  void internalRuleRejectsInternalSegmentsOnly() throws Exception {
    // The segment here is internals, not internal, so this list passes.
    new NonExportableInternalPackagesRule(Collections.singletonList("com.acme.internals.api")).validate();
    assertThrows(MojoExecutionException.class,
                 () -> new NonExportableInternalPackagesRule(Collections.singletonList("com.acme.internal.util")).validate());
  }

  @Test
  void pojoRuleRejectsPackagesOutsideTheApiUnlessAllowed() throws Exception {
    new NonExportablePOJOsPackagesRule(Arrays.asList("com.acme.api", "com.acme.model"), Collections.singletonList("com.acme.model"))
        .validate();
    assertThrows(MojoExecutionException.class,
                 () -> new NonExportablePOJOsPackagesRule(Collections.singletonList("com.acme.model"), null).validate());
  }
}
