/*
 * Runs a full Revapi analysis over two generated connector jars that differ only in version and
 * expects the analysis to fail, with a message from the DataWeave loading step somewhere in the
 * failure's cause chain. The jar helper writes the jars into the JUnit temporary folder.
 */
package com.garletia.connectivity.flow.api.analyzer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.revapi.API;
import org.revapi.AnalysisContext;
import org.revapi.AnalysisResult;
import org.revapi.Revapi;
import org.revapi.base.FileArchive;

class FlowApiAnalyzerTest {

  @TempDir
  Path dir;

  /**
   * Revapi finds the flow analyzers by their service registration; the archive analyzer finds the
   * connector descriptor in the jar and loads the connector model through the DataWeave engine,
   * which is a stand-in here.
   */
  @Test
  void analysisOfTwoConnectorJarsReachesTheDataWeaveStandIn() throws Exception {
    Revapi revapi = Revapi.builder().withAnalyzersFromThreadContextClassLoader().build();
    AnalysisContext context = AnalysisContext.builder(revapi)
        .withOldAPI(API.of(new FileArchive(jar("v1.jar", "1.0.0"))).build())
        .withNewAPI(API.of(new FileArchive(jar("v2.jar", "2.0.0"))).build())
        .build();

    // The test expects a failed analysis to be reported on the result, through isSuccess and
    // getFailure, rather than thrown from analyze; try-with-resources closes the result.
    try (AnalysisResult result = revapi.analyze(context)) {
      assertFalse(result.isSuccess());
      StringBuilder messages = new StringBuilder();
      // Walks every nested cause so the expected text may come from any wrapping level; a null
      // message is appended as the text null.
      for (Throwable cause = result.getFailure(); cause != null; cause = cause.getCause()) {
        messages.append(cause.getMessage()).append('\n');
      }
      assertTrue(messages.toString().contains("No DataWeave engine is present"), messages.toString());
    }
  }

  private File jar(String name, String version) throws IOException {
    Path jar = dir.resolve(name);
    try (OutputStream out = Files.newOutputStream(jar); ZipOutputStream zip = new ZipOutputStream(out)) {
      zip.putNextEntry(new ZipEntry("META-INF/flow-connector.ic"));
      // The descriptor JSON carries the same name, model reference, release status and since on
      // both sides; only the version changes, 1.0.0 against 2.0.0.
      zip.write(("{\"name\": \"Orders\", \"modelReference\": \"orders::Connector\", \"version\": \"" + version
          + "\", \"releaseStatus\": \"GA\", \"since\": \"R256\"}").getBytes(StandardCharsets.UTF_8));
      zip.closeEntry();
    }
    return jar.toFile();
  }
}
