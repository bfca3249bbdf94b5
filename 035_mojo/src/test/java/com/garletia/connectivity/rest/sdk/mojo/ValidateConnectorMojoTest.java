/*
 * Checks the validateConnector goal against a mule-artifact.json written into a temporary build
 * output folder. A descriptor that exports only the connector's own package passes. A descriptor
 * that exports a package under the REST commons namespace fails, with the package listed in square
 * brackets in the message. Each mojo is wired to a fresh MavenProject whose output directory is
 * that folder.
 */
package com.garletia.connectivity.rest.sdk.mojo;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The validateConnector goal: a connector may export its own packages, never the REST commons library's.
 */
class ValidateConnectorMojoTest {

  @TempDir
  Path output;

  @Test
  void failsOnlyWhenTheDescriptorExportsACommonsPackage() throws Exception {
    // Exporting the connector's own package must not throw.
    assertDoesNotThrow(() -> mojoExporting("com.acme.api").execute());

    MojoExecutionException failure = assertThrows(MojoExecutionException.class,
        () -> mojoExporting("com.garletia.connectivity.rest.commons.api.operation").execute());
    // The assertion message is the failure text itself, so a mismatch shows what the mojo actually
    // reported.
    assertTrue(failure.getMessage().contains("[com.garletia.connectivity.rest.commons.api.operation]"), failure.getMessage());
  }

  private ValidateConnectorMojo mojoExporting(String exportedPackage) throws Exception {
    // The descriptor sits under META-INF/mule-artifact in the build output folder, where the mojo
    // is pointed to read it.
    Path descriptor = output.resolve("META-INF/mule-artifact/mule-artifact.json");
    Files.createDirectories(descriptor.getParent());
    // The exported package goes into the classLoaderModelLoaderDescriptor attributes. A second
    // call rewrites the same file.
    Files.writeString(descriptor, "{\"name\": \"example\", \"classLoaderModelLoaderDescriptor\": {\"id\": \"plugin\","
        + " \"attributes\": {\"exportedPackages\": [\"" + exportedPackage + "\"]}}}");
    MavenProject project = new MavenProject();
    project.getBuild().setOutputDirectory(output.toString());
    ValidateConnectorMojo mojo = new ValidateConnectorMojo();
    // The project field is set directly by reflection, so that execute() sees the temporary folder
    // as the build output.
    Field field = ValidateConnectorMojo.class.getDeclaredField("project");
    field.setAccessible(true);
    field.set(mojo, project);
    return mojo;
  }
}
