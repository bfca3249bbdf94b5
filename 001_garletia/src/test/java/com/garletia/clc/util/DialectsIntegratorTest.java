/*
 * Checks that merging a list of extension dialects writes one combined dialect and one combined
 * vocabulary. The test writes a dialects list file into a temporary directory and runs
 * DialectsIntegrator.mergeDialects with a build subdirectory as output. It then reads dialect.yaml
 * and vocabulary.yaml back and looks for entries from both listed extensions.
 */
package com.garletia.clc.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DialectsIntegratorTest {

  @Test
  void mergesTwoExtensionDialectsAndTheirVocabulariesIntoOneOfEach(@TempDir Path dir) throws Exception {
    Path dialects = dir.resolve("dialects.txt");
    Files.writeString(dialects, "# two extensions\npagination\ncapabilities\n");
    Path output = dir.resolve("build");

    DialectsIntegrator.mergeDialects(dialects.toString(), output.toString());

    String dialect = Files.readString(output.resolve("dialect.yaml"));
    System.out.println(dialect);
    // The merged dialect must keep the dialect header as its very first text.
    assertTrue(dialect.startsWith("#%Dialect 1.0"));
    assertTrue(dialect.contains("paginationsMetadata: PaginationsMetadataAnnotation"), dialect);
    assertTrue(dialect.contains("capabilities: CapabilitiesAnnotation"), dialect);
    String vocabulary = Files.readString(output.resolve("vocabulary.yaml"));
    assertTrue(vocabulary.contains("PaginationsDeclaration") && vocabulary.contains("testConnectionOperationIdentifier"),
               vocabulary);
  }
}
