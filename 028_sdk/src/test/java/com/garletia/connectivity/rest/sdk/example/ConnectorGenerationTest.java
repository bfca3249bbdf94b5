/*
 * Runs the example generator end to end on the pet store spec and descriptor, then checks the
 * written project. The project must have a pom.xml under the PetStore folder, and its generated
 * Java sources must mention the rest commons package.
 */
package com.garletia.connectivity.rest.sdk.example;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Generates the pet store connector. Building the connector model runs the DataWeave scripts of the
 * operation and parameter identifiers (on the stand-in's evaluator).
 */
class ConnectorGenerationTest {

  @Test
  void generatesAConnectorProjectWhoseSourcesUseRestCommons(@TempDir Path outputDir) throws Exception {
    RestSdkExample.generate(Paths.get("src/test/resources/petstore/api.yaml"),
                            Paths.get("src/test/resources/petstore/descriptor.yaml"), outputDir);
    Path project = outputDir.resolve("PetStore");
    assertTrue(Files.isRegularFile(project.resolve("pom.xml")));
    // try-with-resources closes the walk stream. An IOException from reading a file is rethrown
    // unchecked because the map lambda cannot throw checked exceptions.
    try (Stream<Path> files = Files.walk(project.resolve("src/main/generated"))) {
      String sources = files.filter(p -> p.toString().endsWith(".java")).map(p -> {
        try {
          return Files.readString(p);
        } catch (java.io.IOException e) {
          throw new java.io.UncheckedIOException(e);
        }
      }).collect(Collectors.joining());
      assertTrue(sources.contains("com.garletia.connectivity.rest.commons"));
    }
  }
}
